// Stand-in for the recorder library's record configuration: the AudioRecord parameters of a recording.
package recorder;

import android.media.AudioFormat;

/** Audio source, PCM encoding, channel mask and sample rate for an android.media.AudioRecord. */
public interface RecordConfig {

    int audioSource();

    int audioEncoding();

    int channelMask();

    int frequency();

    int channels();

    int bitsPerSample();

    /** A fixed configuration, e.g. (MIC=1, ENCODING_PCM_16BIT=2, CHANNEL_IN_STEREO=12, 44100). */
    final class Basic implements RecordConfig {
        private final int audioSource;
        private final int audioEncoding;
        private final int channelMask;
        private final int frequency;

        public Basic(int audioSource, int audioEncoding, int channelMask, int frequency) {
            this.audioSource = audioSource;
            this.audioEncoding = audioEncoding;
            this.channelMask = channelMask;
            this.frequency = frequency;
        }

        @Override public int audioSource() { return audioSource; }

        @Override public int audioEncoding() { return audioEncoding; }

        @Override public int channelMask() { return channelMask; }

        @Override public int frequency() { return frequency; }

        /** One bit per channel position in the mask: CHANNEL_IN_STEREO (12) gives 2, CHANNEL_IN_MONO (16) gives 1. */
        @Override public int channels() { return Integer.bitCount(channelMask); }

        @Override public int bitsPerSample() { return audioEncoding == AudioFormat.ENCODING_PCM_8BIT ? 8 : 16; }
    }
}

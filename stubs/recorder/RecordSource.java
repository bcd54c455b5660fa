// Stand-in for the recorder library's record source: an android.media.AudioRecord built from a RecordConfig.
package recorder;

import android.media.AudioRecord;

/** The AudioRecord to pull from, its configuration and the chunk size to read. */
public interface RecordSource {

    AudioRecord audioRecord();

    RecordConfig config();

    /** Bytes to read per chunk: a whole number of frames. */
    int bufferSize();

    final class Basic implements RecordSource {
        private static final int MIN_BUFFER_SIZE = 8192;

        private final RecordConfig config;
        private final int bufferSize;
        private final AudioRecord audioRecord;

        public Basic(RecordConfig config) {
            this.config = config;
            int frameBytes = config.channels() * config.bitsPerSample() / 8;
            int size = Math.max(AudioRecord.getMinBufferSize(config.frequency(), config.channelMask(),
                    config.audioEncoding()), MIN_BUFFER_SIZE);
            this.bufferSize = size - size % frameBytes;
            this.audioRecord = new AudioRecord(config.audioSource(), config.frequency(), config.channelMask(),
                    config.audioEncoding(), bufferSize * 2);
        }

        @Override public AudioRecord audioRecord() { return audioRecord; }

        @Override public RecordConfig config() { return config; }

        @Override public int bufferSize() { return bufferSize; }
    }
}

// Stand-in for the Android LAME wrapper's encoder builder.
package com.naman14.androidlame;

/** Collects the encoder settings for AndroidLame. */
public class LameBuilder {
    int inSampleRate = 44100;
    int outChannels = 2;
    int outBitrate = 128;
    int outSampleRate;
    int quality = 5;

    /** Quality 0 (best, slowest) to 9. */
    public LameBuilder setQuality(int quality) {
        this.quality = quality;
        return this;
    }

    /** Input sample rate in Hz. */
    public LameBuilder setInSampleRate(int inSampleRate) {
        this.inSampleRate = inSampleRate;
        return this;
    }

    /** Output sample rate in Hz; 0 keeps the input rate. */
    public LameBuilder setOutSampleRate(int outSampleRate) {
        this.outSampleRate = outSampleRate;
        return this;
    }

    /** Constant bitrate in kbit/s. */
    public LameBuilder setOutBitrate(int outBitrate) {
        this.outBitrate = outBitrate;
        return this;
    }

    /** Channel count of the input and output: 1 encodes the left samples only, 2 both. */
    public LameBuilder setOutChannels(int outChannels) {
        this.outChannels = outChannels;
        return this;
    }

    /**
     * The wrapper's builder also offers VBR and channel-mode settings, absent here.
     */
    public AndroidLame build() {
        return new AndroidLame(this);
    }
}

// Stand-in for the WAV header library's format description: the fields of a "fmt " chunk.
package com.audio.wav;

/** Audio format code (1 = PCM), channels, sample rate and bits per sample of a WAV stream. */
public class WavFormat {
    private final int format;
    private final int channels;
    private final int sampleRate;
    private final int bitsPerSample;

    WavFormat(int format, int channels, int sampleRate, int bitsPerSample) {
        this.format = format;
        this.channels = channels;
        this.sampleRate = sampleRate;
        this.bitsPerSample = bitsPerSample;
    }

    public int getFormat() {
        return format;
    }

    public int getChannels() {
        return channels;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getBitsPerSample() {
        return bitsPerSample;
    }
}

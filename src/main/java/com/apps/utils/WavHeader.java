/*
 * Builds the fixed 44-byte header that goes in front of raw PCM samples in a WAV file and writes
 * it in a single call. dataLength must equal the byte count of the samples written after it.
 */
package com.apps.utils;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * The standard 44-byte little-endian RIFF/WAVE header: a RIFF chunk of size 36 + dataLength, a
 * 16-byte "fmt " chunk whose byte rate and block align follow from the fields, and the "data"
 * chunk header carrying dataLength.
 */
public class WavHeader {
    private final short format;
    private final short channels;
    private final int sampleRate;
    private final short bitsPerSample;
    private final int dataLength;

    public WavHeader(short format, short channels, int sampleRate, short bitsPerSample, int dataLength) {
        this.format = format;
        this.channels = channels;
        this.sampleRate = sampleRate;
        this.bitsPerSample = bitsPerSample;
        this.dataLength = dataLength;
    }

    public void write(OutputStream out) throws IOException {
        // This is the number of bytes per sample frame. For example, 2 channels at 16 bits give 4,
        // and at a sampleRate of 44100 the byte rate below is 176400.
        int blockAlign = channels * bitsPerSample / 8;
        ByteBuffer b = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        // 36 + dataLength is the file length minus the 8 bytes taken by "RIFF" and this size
        // field.
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + dataLength);
        b.put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort(format);
        b.putShort(channels).putInt(sampleRate).putInt(sampleRate * blockAlign);
        b.putShort((short) blockAlign).putShort(bitsPerSample);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(dataLength);
        out.write(b.array());
    }
}

// Stand-in for the Android LAME wrapper's WAV reader: reads 16-bit PCM WAV samples per channel.
package com.naman14.androidlame;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import static java.nio.charset.StandardCharsets.US_ASCII;

/** Reads a 16-bit PCM WAV file (mono or stereo) as separate left and right samples. */
public class WaveReader {
    private final File file;
    private DataInputStream in;
    private int sampleRate;
    private int channels;
    private long remaining;
    private byte[] bytes = new byte[0];

    public WaveReader(File file) {
        this.file = file;
    }

    /** Opens the file and reads its header up to the start of the "data" chunk. */
    public void openWave() throws IOException {
        in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
        byte[] head = new byte[12];
        in.readFully(head);
        if (!"RIFF".equals(new String(head, 0, 4, US_ASCII)) || !"WAVE".equals(new String(head, 8, 4, US_ASCII))) {
            throw new IOException("Not a WAV file: " + file);
        }
        int format = 0;
        int bits = 0;
        while (true) {
            in.readFully(head, 0, 8);
            String id = new String(head, 0, 4, US_ASCII);
            long size = le(head, 4, 4) & 0xffffffffL;
            if ("data".equals(id)) {
                // A size of 0 is a header not yet finalized: read to the end of the file.
                remaining = size == 0 ? Long.MAX_VALUE : size;
                break;
            }
            byte[] body = new byte[(int) (size + (size & 1))];
            in.readFully(body);
            if ("fmt ".equals(id)) {
                format = le(body, 0, 2);
                channels = le(body, 2, 2);
                sampleRate = le(body, 4, 4);
                bits = le(body, 14, 2);
            }
        }
        if (format != 1 || bits != 16 || channels < 1 || channels > 2) {
            throw new IOException("Not 16-bit mono or stereo PCM: " + file);
        }
    }

    /** Sample rate in Hz. */
    public int getSampleRate() {
        return sampleRate;
    }

    /** Channel count, 1 or 2. */
    public int getChannels() {
        return channels;
    }

    /**
     * Reads up to numSamples samples per channel; mono files fill both arrays alike. Returns the
     * count read, 0 at the end of the data (the file is then closed).
     */
    public int read(short[] left, short[] right, int numSamples) throws IOException {
        int frameBytes = 2 * channels;
        int want = (int) Math.min((long) numSamples * frameBytes, remaining);
        if (bytes.length < want) {
            bytes = new byte[want];
        }
        int got = 0;
        while (got < want) {
            int n = in.read(bytes, got, want - got);
            if (n < 0) {
                break;
            }
            got += n;
        }
        remaining -= got;
        int frames = got / frameBytes;
        for (int i = 0; i < frames; i++) {
            int p = i * frameBytes;
            left[i] = (short) (bytes[p] & 0xff | bytes[p + 1] << 8);
            right[i] = channels == 2 ? (short) (bytes[p + 2] & 0xff | bytes[p + 3] << 8) : left[i];
        }
        if (frames == 0) {
            in.close();
        }
        return frames;
    }

    /** The little-endian value of len bytes at off. */
    private static int le(byte[] b, int off, int len) {
        int value = 0;
        for (int i = len - 1; i >= 0; i--) {
            value = value << 8 | b[off + i] & 0xff;
        }
        return value;
    }
}

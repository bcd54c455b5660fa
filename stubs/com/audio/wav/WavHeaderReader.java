// Stand-in for the WAV header library's reader: parses a RIFF/WAVE header up to its "fmt " chunk.
package com.audio.wav;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Reads the format of a WAV stream; the stream is left just after the "fmt " chunk. */
public class WavHeaderReader {
    private final DataInputStream in;

    public WavHeaderReader(InputStream in) {
        this.in = new DataInputStream(in);
    }

    /** Throws IOException when the stream is not RIFF/WAVE or ends before a "fmt " chunk. */
    public WavFormat read() throws IOException {
        String riff = id();
        in.readInt(); // RIFF size
        if (!"RIFF".equals(riff) || !"WAVE".equals(id())) {
            throw new IOException("Not a RIFF/WAVE stream");
        }
        while (true) {
            String id = id();
            long size = int32() & 0xffffffffL;
            if ("fmt ".equals(id)) {
                int format = int16();
                int channels = int16();
                int sampleRate = int32();
                in.readFully(new byte[6]); // byte rate and block align
                int bits = int16();
                skip(size - 16 + (size & 1));
                return new WavFormat(format, channels, sampleRate, bits);
            }
            skip(size + (size & 1));
        }
    }

    private String id() throws IOException {
        byte[] b = new byte[4];
        in.readFully(b);
        return new String(b, "US-ASCII");
    }

    private int int16() throws IOException {
        return in.readUnsignedByte() | in.readUnsignedByte() << 8;
    }

    private int int32() throws IOException {
        return int16() | int16() << 16;
    }

    private void skip(long n) throws IOException {
        in.readFully(new byte[(int) n]);
    }
}

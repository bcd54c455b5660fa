// Stand-in for the Android LAME wrapper's encoder: encodes 16-bit PCM to MP3 with jump3r.
package com.naman14.androidlame;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;

import de.sciss.jump3r.lowlevel.LameEncoder;

/**
 * An MP3 encoder fed with separate left and right sample arrays. MP3 bytes that do not fit the
 * caller's buffer are kept and handed out first on the next encode or flush call.
 */
public class AndroidLame {
    private final LameEncoder encoder;
    private final int channels;
    private byte[] pcm = new byte[0];
    private byte[] encoded = new byte[8192];
    private byte[] pending = new byte[8192];
    private int pendingLength;

    AndroidLame(LameBuilder builder) {
        channels = builder.outChannels;
        AudioFormat source = new AudioFormat(builder.inSampleRate, 16, channels, true, false);
        Map<String, Object> properties = new HashMap<String, Object>();
        properties.put(LameEncoder.P_BITRATE, builder.outBitrate);
        properties.put(LameEncoder.P_QUALITY, builder.quality);
        properties.put(LameEncoder.P_CHMODE, channels == 1 ? "mono" : "jointstereo");
        properties.put(LameEncoder.P_VBR, Boolean.FALSE);
        // LAME given an output rate of 0 picks one itself, which can be lower than the input rate.
        // Here 0 always keeps the input rate.
        int outRate = builder.outSampleRate > 0 ? builder.outSampleRate : builder.inSampleRate;
        AudioFormat target = new AudioFormat(LameEncoder.MPEG1L3, outRate, AudioSystem.NOT_SPECIFIED, channels,
                AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, false, properties);
        encoder = new LameEncoder(source, target);
    }

    /**
     * Encodes samples per channel (right is ignored for mono) and copies up to mp3buf.length MP3
     * bytes into mp3buf. Returns the number of bytes copied.
     */
    public int encode(short[] left, short[] right, int samples, byte[] mp3buf) {
        int length = samples * channels * 2;
        if (pcm.length < length) {
            pcm = new byte[length];
        }
        for (int i = 0, p = 0; i < samples; i++) {
            pcm[p++] = (byte) left[i];
            pcm[p++] = (byte) (left[i] >> 8);
            if (channels == 2) {
                pcm[p++] = (byte) right[i];
                pcm[p++] = (byte) (right[i] >> 8);
            }
        }
        // LAME's worst case for one call: 1.25 bytes per sample plus 7200.
        int worstCase = samples * 5 / 4 + 7200;
        if (encoded.length < worstCase) {
            encoded = new byte[worstCase];
        }
        keep(encoder.encodeBuffer(pcm, 0, length, encoded));
        // Native LAME returns -1 when mp3buf is too small. Here the bytes that do not fit wait for
        // the next call instead.
        return handOut(mp3buf);
    }

    /** Ends the stream: copies the held-back and final MP3 bytes into mp3buf and returns their count. */
    public int flush(byte[] mp3buf) {
        keep(encoder.encodeFinish(encoded));
        return handOut(mp3buf);
    }

    private void keep(int length) {
        if (pending.length < pendingLength + length) {
            pending = Arrays.copyOf(pending, pendingLength + length);
        }
        System.arraycopy(encoded, 0, pending, pendingLength, length);
        pendingLength += length;
    }

    private int handOut(byte[] mp3buf) {
        int n = Math.min(pendingLength, mp3buf.length);
        System.arraycopy(pending, 0, mp3buf, 0, n);
        pendingLength -= n;
        System.arraycopy(pending, n, pending, 0, pendingLength);
        return n;
    }
}

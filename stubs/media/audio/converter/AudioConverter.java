// Stand-in for the audio converter library: decodes an MP3 file to a 16-bit PCM WAV file with JLayer.
package media.audio.converter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.SampleBuffer;
import media.audio.converter.callback.ConvertCallback;
import media.audio.converter.model.AudioFileFormat;

/**
 * Converts an MP3 file to WAV beside it, with the same base name (song.mp3 gives song.wav) and
 * the MP3's sample rate and channel count. The decoding runs on a background thread and the
 * callback is called on the main thread.
 */
public class AudioConverter {
    private File file;
    private AudioFileFormat format;
    private ConvertCallback callback;

    private AudioConverter() {
    }

    public static AudioConverter with(Context context) {
        return new AudioConverter();
    }

    public AudioConverter setFile(File file) {
        this.file = file;
        return this;
    }

    public AudioConverter setFormat(AudioFileFormat format) {
        this.format = format;
        return this;
    }

    public AudioConverter setCallback(ConvertCallback callback) {
        this.callback = callback;
        return this;
    }

    /** Starts the conversion and returns at once. */
    public void convert() {
        Handler main = new Handler(Looper.getMainLooper());
        File source = file;
        String name = source.getName();
        int dot = name.lastIndexOf('.');
        File target = new File(source.getParentFile(),
                (dot > 0 ? name.substring(0, dot) : name) + "." + format.getFormat());
        ConvertCallback result = callback;
        new Thread(() -> {
            try {
                decodeToWav(source, target);
                main.post(() -> result.onSuccess(target));
            } catch (Exception e) {
                main.post(() -> result.onFailure(e));
            }
        }, "AudioConverter").start();
    }

    /** Decodes every MP3 frame into little-endian 16-bit PCM after a 44-byte header. */
    private static void decodeToWav(File mp3, File wav) throws Exception {
        int sampleRate = 0;
        int channels = 0;
        long dataLength = 0;
        try (InputStream in = new BufferedInputStream(new FileInputStream(mp3));
             OutputStream out = new BufferedOutputStream(new FileOutputStream(wav))) {
            out.write(new byte[44]);
            Bitstream bitstream = new Bitstream(in);
            Decoder decoder = new Decoder();
            byte[] bytes = new byte[0];
            Header frame;
            while ((frame = bitstream.readFrame()) != null) {
                SampleBuffer samples = (SampleBuffer) decoder.decodeFrame(frame, bitstream);
                bitstream.closeFrame();
                sampleRate = samples.getSampleFrequency();
                channels = samples.getChannelCount();
                short[] pcm = samples.getBuffer();
                int length = samples.getBufferLength();
                if (bytes.length < length * 2) {
                    bytes = new byte[length * 2];
                }
                for (int i = 0; i < length; i++) {
                    bytes[2 * i] = (byte) pcm[i];
                    bytes[2 * i + 1] = (byte) (pcm[i] >> 8);
                }
                out.write(bytes, 0, length * 2);
                dataLength += length * 2;
            }
            bitstream.close();
        }
        if (channels == 0) {
            wav.delete();
            throw new IOException("No MP3 frames in " + mp3);
        }
        try (RandomAccessFile raf = new RandomAccessFile(wav, "rw")) {
            raf.write(header(channels, sampleRate, dataLength));
        }
    }

    /** The canonical 44-byte 16-bit PCM WAV header, little-endian. */
    private static byte[] header(int channels, int sampleRate, long dataLength) {
        ByteBuffer b = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt((int) (36 + dataLength));
        b.put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1);
        b.putShort((short) channels).putInt(sampleRate).putInt(sampleRate * channels * 2);
        b.putShort((short) (channels * 2)).putShort((short) 16);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt((int) dataLength);
        return b.array();
    }
}

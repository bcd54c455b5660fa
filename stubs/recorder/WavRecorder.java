// Stand-in for the recorder library's WAV recorder: records android.media.AudioRecord PCM into a WAV file.
package recorder;

import android.media.AudioRecord;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Writes a 44-byte WAV header, then the pulled PCM on a background thread while recording. Pause
 * stops the AudioRecord and the thread; resume appends. Stop releases the AudioRecord and patches
 * the header's RIFF and data sizes.
 */
final class WavRecorder implements Recorder {
    private static final String TAG = "WavRecorder";

    private final AudioTransport transport;
    private final File file;
    private final AtomicBoolean running = new AtomicBoolean();
    private OutputStream out;
    private Thread thread;

    WavRecorder(AudioTransport transport, File file) {
        this.transport = transport;
        this.file = file;
    }

    @Override
    public void startRecording() {
        try {
            out = new BufferedOutputStream(new FileOutputStream(file));
            out.write(new byte[44]);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        startPulling();
    }

    @Override
    public void pauseRecording() {
        if (running.get()) {
            stopPulling();
        }
    }

    @Override
    public void resumeRecording() {
        if (out != null && !running.get()) {
            startPulling();
        }
    }

    @Override
    public void stopRecording() {
        if (out == null) {
            return;
        }
        if (running.get()) {
            stopPulling();
        }
        transport.source().audioRecord().release();
        try {
            out.close();
            out = null;
            RecordConfig config = transport.source().config();
            try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
                raf.write(header(config.channels(), config.frequency(), config.bitsPerSample(), raf.length() - 44));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void startPulling() {
        transport.source().audioRecord().startRecording();
        running.set(true);
        OutputStream target = out;
        thread = new Thread(() -> {
            try {
                transport.transfer(target, running);
            } catch (IOException e) {
                Log.e(TAG, "recording failed", e);
            }
        }, TAG);
        thread.start();
    }

    /** Ends the pulling thread, waits for its last write, then stops the AudioRecord. */
    private void stopPulling() {
        running.set(false);
        boolean interrupted = false;
        while (thread.isAlive()) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
        transport.source().audioRecord().stop();
    }

    /** The canonical 44-byte PCM WAV header, little-endian. */
    private static byte[] header(int channels, int sampleRate, int bits, long dataLength) {
        ByteBuffer b = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt((int) (36 + dataLength));
        b.put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1);
        b.putShort((short) channels).putInt(sampleRate).putInt(sampleRate * channels * bits / 8);
        b.putShort((short) (channels * bits / 8)).putShort((short) bits);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt((int) dataLength);
        return b.array();
    }
}

// Stand-in for the recorder library's audio transport: moves PCM chunks from an AudioRecord to an output.
package recorder;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicBoolean;

/** How recorded audio gets from the source to the recorder's output. */
public interface AudioTransport {

    RecordSource source();

    /**
     * Copies audio from the started AudioRecord into out until running turns false. Runs on the
     * recorder's own thread.
     */
    void transfer(OutputStream out, AtomicBoolean running) throws IOException;

    /** Gets every chunk written, on the recorder's thread. */
    interface ChunkListener {
        void onChunkPulled(byte[] chunk, int length);
    }

    /** Pulls chunks with AudioRecord.read in a loop. */
    final class Pulling implements AudioTransport {
        private final RecordSource source;
        private final ChunkListener listener;

        /** listener may be null. */
        public Pulling(RecordSource source, ChunkListener listener) {
            this.source = source;
            this.listener = listener;
        }

        @Override
        public RecordSource source() {
            return source;
        }

        @Override
        public void transfer(OutputStream out, AtomicBoolean running) throws IOException {
            RecordConfig config = source.config();
            long bytesPerSecond = (long) config.frequency() * config.channels() * config.bitsPerSample() / 8;
            byte[] chunk = new byte[source.bufferSize()];
            long written = 0;
            long start = System.nanoTime();
            while (running.get()) {
                int n = source.audioRecord().read(chunk, 0, chunk.length);
                if (n < 0) {
                    throw new IOException("AudioRecord.read failed: " + n);
                }
                if (n > 0) {
                    out.write(chunk, 0, n);
                    written += n;
                    if (listener != null) {
                        listener.onChunkPulled(chunk, n);
                    }
                }
                // A device's read blocks until audio arrives; a read that returns at once (or
                // returns 0) is held back to real time so the loop neither spins nor runs ahead.
                long aheadMs = written * 1000 / bytesPerSecond - (System.nanoTime() - start) / 1000000;
                try {
                    Thread.sleep(Math.max(aheadMs, n == 0 ? 5 : 0));
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }
}

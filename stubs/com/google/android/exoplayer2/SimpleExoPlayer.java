// Stand-in for the ExoPlayer class SimpleExoPlayer.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.BitstreamException;
import javazoom.jl.decoder.Header;

/**
 * An MP3 player without audio output. prepare() reads the whole stream on a background thread and
 * measures its duration from the MP3 frames; playback is a clock on SystemClock.uptimeMillis().
 * Use the player from the thread that created it; listeners are called on that thread (directly
 * from prepare, setPlayWhenReady and seekTo; posted to its Looper for ready, error and end).
 */
public class SimpleExoPlayer implements Player {
    private final Handler handler = new Handler(Looper.myLooper());
    private final List<Player.EventListener> listeners = new CopyOnWriteArrayList<>();
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private long durationMs;
    /** Position and uptime when the clock was last (re)started or stopped. */
    private long basePositionMs;
    private long clockStartMs;
    /** The current load; null before prepare and after release. */
    private Loader loader;
    private final Runnable endRunnable = () -> {
        basePositionMs = durationMs;
        setState(STATE_ENDED);
    };

    /** Creates a player whose listeners are called on the current thread's Looper. */
    public SimpleExoPlayer() {
    }

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    /** Reports STATE_BUFFERING and loads the source; STATE_READY or an error follows. */
    public void prepare(ExtractorMediaSource mediaSource) {
        // The whole stream is downloaded before STATE_READY is reported, and only MP3 is
        // understood, unlike ExoPlayer, which buffers a window ahead and reads many containers
        // through extractors.
        stopLoading();
        handler.removeCallbacksAndMessages(null);
        durationMs = 0;
        basePositionMs = 0;
        setState(STATE_BUFFERING);
        loader = new Loader(mediaSource);
        loader.thread.start();
    }

    /** Starts or pauses the clock; listeners are told if the value changed. */
    public void setPlayWhenReady(boolean playWhenReady) {
        long position = getCurrentPosition();
        boolean changed = this.playWhenReady != playWhenReady;
        this.playWhenReady = playWhenReady;
        restartClock(position);
        if (changed) setState(state);
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public long getCurrentPosition() {
        if (!isClockRunning()) return basePositionMs;
        return Math.min(durationMs, basePositionMs + SystemClock.uptimeMillis() - clockStartMs);
    }

    /** Duration in ms, 0 until ready. */
    public long getDuration() {
        // Gives 0 while the duration is unknown, where ExoPlayer's SimpleExoPlayer returns
        // C.TIME_UNSET.
        return durationMs;
    }

    public int getBufferedPercentage() {
        Loader current = loader;
        if (current == null) return 0;
        if (current.loaded) return 100;
        long length = current.contentLength;
        // Counts downloaded bytes against the content length, whereas ExoPlayer derives the
        // percentage from the buffered position against the duration.
        return length <= 0 ? 0 : (int) Math.min(100, current.bytesLoaded * 100 / length);
    }

    /** Moves to the position, clamped to [0, duration]; leaves STATE_ENDED if before the end. */
    public void seekTo(long positionMs) {
        long position = Math.max(0, Math.min(durationMs, positionMs));
        boolean leaveEnd = state == STATE_ENDED && position < durationMs;
        if (leaveEnd) state = STATE_READY;
        restartClock(position);
        if (leaveEnd) setState(STATE_READY);
    }

    /** Stops the clock and the load; no listener is called afterwards. */
    public void release() {
        basePositionMs = getCurrentPosition();
        stopLoading();
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
        state = STATE_IDLE;
    }

    private boolean isClockRunning() {
        return playWhenReady && state == STATE_READY;
    }

    /** Restarts the clock from the position and, if playing, schedules the end. */
    private void restartClock(long positionMs) {
        basePositionMs = positionMs;
        clockStartMs = SystemClock.uptimeMillis();
        handler.removeCallbacks(endRunnable);
        if (isClockRunning()) handler.postDelayed(endRunnable, durationMs - positionMs);
    }

    /** Sets the state and tells the listeners (a listener may change the player meanwhile). */
    private void setState(int newState) {
        state = newState;
        boolean play = playWhenReady;
        for (Player.EventListener listener : listeners) {
            listener.onPlayerStateChanged(play, newState);
        }
    }

    private void stopLoading() {
        if (loader == null) return;
        loader.canceled = true;
        loader.thread.interrupt();
        loader = null;
    }

    /** Called on the player's thread when the current load has finished. */
    private void onLoaded(long duration, Exception error) {
        if (error != null) {
            state = STATE_IDLE;
            ExoPlaybackException exception = new ExoPlaybackException(error);
            for (Player.EventListener listener : listeners) {
                listener.onPlayerError(exception);
            }
            return;
        }
        durationMs = duration;
        state = STATE_READY;
        restartClock(0);
        setState(STATE_READY);
    }

    /** Duration in ms of an MP3 stream: the sum of its frames' durations. */
    static long walkFrames(InputStream in) throws BitstreamException, IOException {
        Bitstream bitstream = new Bitstream(in);
        try {
            double ms = 0;
            int frames = 0;
            for (Header h = bitstream.readFrame(); h != null; h = bitstream.readFrame()) {
                ms += h.ms_per_frame();
                frames++;
                bitstream.closeFrame();
            }
            if (frames == 0) throw new IOException("No MP3 frames found");
            return Math.round(ms);
        } finally {
            bitstream.close();
        }
    }

    /** Reads a source to its end on its own thread, then measures it. */
    private final class Loader implements Runnable {
        final ExtractorMediaSource source;
        final Thread thread = new Thread(this, "SimpleExoPlayer:Loader");
        volatile boolean canceled;
        volatile boolean loaded;
        volatile long bytesLoaded;
        volatile long contentLength = C.LENGTH_UNSET;

        Loader(ExtractorMediaSource source) {
            this.source = source;
        }

        @Override
        public void run() {
            long duration = 0;
            Exception error = null;
            try {
                byte[] data = readAll();
                if (data == null) return;
                duration = walkFrames(new ByteArrayInputStream(data));
            } catch (Exception e) {
                // An IOException, a BitstreamException, or a RuntimeException on corrupt data.
                error = e;
            }
            long result = duration;
            Exception failure = error;
            // A failed load is reported at once; ExoPlayer retries a failed load a few times
            // before reporting an error.
            handler.post(() -> {
                if (loader == this) onLoaded(result, failure);
            });
        }

        /** The whole stream, or null if canceled. */
        private byte[] readAll() throws IOException {
            DataSource dataSource = source.getDataSourceFactory().createDataSource();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                contentLength = dataSource.open(new DataSpec(source.getUri()));
                byte[] buffer = new byte[16 * 1024];
                int n;
                while ((n = dataSource.read(buffer, 0, buffer.length)) != C.RESULT_END_OF_INPUT) {
                    if (canceled) return null;
                    out.write(buffer, 0, n);
                    bytesLoaded += n;
                }
            } finally {
                dataSource.close();
            }
            loaded = true;
            return out.toByteArray();
        }
    }
}

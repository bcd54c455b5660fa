// Stand-in for the ExoPlayer class ExoPlaybackException.
package com.google.android.exoplayer2;

/** A playback failure; the cause is the underlying I/O or decoder error. */
public final class ExoPlaybackException extends Exception {
    /**
     * Unlike ExoPlayer's exception, this one records no error type such as source or renderer.
     */
    public ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}

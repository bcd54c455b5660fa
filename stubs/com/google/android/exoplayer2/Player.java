// Stand-in for the ExoPlayer interface Player.
package com.google.android.exoplayer2;

/** A media player: its playback states and the listener it reports them to. */
public interface Player {
    int STATE_IDLE = 1;
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;
    int STATE_ENDED = 4;

    /** Receives the player's state changes and errors. */
    interface EventListener {
        /**
         * ExoPlayer's listener has more callbacks, such as onLoadingChanged.
         */
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayerError(ExoPlaybackException error);
    }
}

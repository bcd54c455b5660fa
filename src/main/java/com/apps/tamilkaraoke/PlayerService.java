/*
 * Plays the shared queue held in AppConfig and drives an optional karaoke take alongside it.
 * onStartCommand maps each intent action to play, pause or resume, skip, rewind, seek or stop.
 * play() builds a new SimpleExoPlayer in AppConfig.player, and onPlayerStateChanged reacts once
 * the song is ready or has ended. Every screen update goes through the MainActivity in
 * AppConfig.appContext, so that must be set before any command arrives, and AppConfig.songs and
 * AppConfig.count must name a real song before ACTION_FIRST.
 */
package com.apps.tamilkaraoke;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.apps.model.MediaItem;
import com.apps.utils.AppConfig;
import com.apps.utils.AudioRecorder;
import com.apps.utils.ContextHelper;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;

import java.util.Random;

/**
 * Plays AppConfig.songs at AppConfig.count and runs the karaoke take over it. Commands arrive as
 * intent actions; the player's screen is the MainActivity held in AppConfig.appContext.
 */
public class PlayerService extends Service implements Player.EventListener {

    /**
     * Callers must send these exact strings. An action that matches none of them falls through the
     * switch and does nothing.
     */
    public static final String ACTION_FIRST = "com.apps.onlinemp3.action.ACTION_FIRST";
    public static final String ACTION_PLAY = "com.apps.onlinemp3.action.ACTION_PLAY";
    public static final String ACTION_PAUSE = "com.apps.onlinemp3.action.PAUSE";
    public static final String ACTION_STOP = "com.apps.onlinemp3.action.STOP";
    public static final String ACTION_SKIP = "com.apps.onlinemp3.action.SKIP";
    public static final String ACTION_REWIND = "com.apps.onlinemp3.action.REWIND";
    public static final String ACTION_SEEKTO = "com.apps.onlinemp3.action.ACTION_SEEKTO";

    /** A cache file holds a whole song, so the take can be mixed with the song's cached audio. */
    private static final long MAX_CACHE_SIZE = 100 * 1024 * 1024;
    /**
     * The limit per cached file is 50 MiB (52,428,800 bytes), half of the 100 MiB total; both
     * values go to CacheDataSourceFactory for every song.
     */
    private static final long MAX_FILE_SIZE = 50 * 1024 * 1024;
    private static final String CHANNEL_ID = "player";
    /**
     * There is one fixed id, so each song's notification replaces the previous one, and stop() can
     * cancel it.
     */
    private static final int NOTIFICATION_ID = 1;

    /**
     * Used only for shuffle picks in move().
     */
    private final Random random = new Random();
    private ContextHelper songStore;
    /**
     * Set when a take starts in onPlayerStateChanged. stopTake and setPaused use it, and both
     * reach it only while AppConfig.isRecorderOpen is true.
     */
    private AudioRecorder recorder;

    @Override
    public void onCreate() {
        super.onCreate();
        songStore = new ContextHelper(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent becomes an empty action, and a missing action becomes the text "null";
        // neither matches any case.
        String action = intent == null ? "" : String.valueOf(intent.getAction());
        switch (action) {
            case ACTION_FIRST:
                play();
                break;
            case ACTION_PLAY:
                setPaused(false);
                break;
            case ACTION_PAUSE:
                setPaused(true);
                break;
            case ACTION_SKIP:
                move(1);
                break;
            case ACTION_REWIND:
                move(-1);
                break;
            case ACTION_SEEKTO:
                if (AppConfig.player != null) {
                    // Seeks to the "seekto" extra in milliseconds, or to the start when the extra
                    // is absent. Without a player the command is ignored.
                    AppConfig.player.seekTo(intent.getLongExtra("seekto", 0));
                }
                break;
            case ACTION_STOP:
                stop();
                break;
        }
        // If the system kills the service, it is not recreated until a new command arrives.
        return START_NOT_STICKY;
    }

    private MainActivity screen() {
        // Every screen update depends on this cast, so AppConfig.appContext must hold a
        // MainActivity.
        return (MainActivity) AppConfig.appContext;
    }

    /** Starts the current song from its beginning; getAlbum() is its stream URL or file path. */
    private void play() {
        // AppConfig.count must index AppConfig.songs; an empty queue throws here.
        MediaItem song = AppConfig.songs.get(AppConfig.count);
        // The queue may have grown since the song pager was filled, as with a linked song.
        if (screen().songPager.getAdapter() != null) {
            screen().songPager.getAdapter().notifyDataSetChanged();
        }
        // A song started from the song pager has not been shown yet.
        if (AppConfig.isOnline) {
            screen().showRemoteSongInfo(song.getPath(), song.getArtist(), AppConfig.count + 1, AppConfig.songs.size(), song.getLyrics(), song.getGenre(), "", song.getUrl());
        } else {
            screen().showSongInfo(song.getPath(), song.getTitle2(), AppConfig.count + 1, AppConfig.songs.size(), song.getLyrics(), song.getThumbnail(), song.getUrl(), "");
        }
        // The old player is released before the new one is built, so two songs never play at once.
        releasePlayer();
        // Clearing the flag lets onPlayerStateChanged treat the next ready state as the start of a
        // new song.
        AppConfig.isPlayerReady = false;
        screen().setLoadingState(true);
        if (AppConfig.isRecording) {
            // The take is mixed with the cached song, so the cache must hold this song alone.
            new AudioRecorder(screen()).clearCache();
        }
        AppConfig.player = new SimpleExoPlayer();
        AppConfig.player.addListener(this);
        // Every source, local file or remote stream, is read through the cache factory with the
        // size limits above.
        AppConfig.player.prepare(new ExtractorMediaSource(Uri.parse(song.getAlbum()),
                new CacheDataSourceFactory(this, MAX_CACHE_SIZE, MAX_FILE_SIZE)));
        // Playback begins as soon as the source is ready, with no separate play command.
        AppConfig.player.setPlayWhenReady(true);
        if (AppConfig.isOnline) {
            // Only online songs are saved to the recent list.
            songStore.addRecentSong(song);
        }
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // The ready state also fires after seeks and rebuffering. Because of the isPlayerReady
        // flag, the notification and the take start only once per song.
        if (playbackState == Player.STATE_READY && !AppConfig.isPlayerReady) {
            AppConfig.isPlayerReady = true;
            AppConfig.isSongLoaded = true;
            screen().setLoadingState(false);
            screen().updateProgress();
            showNotification();
            if (AppConfig.isRecording) {
                recorder = new AudioRecorder(screen());
                // The take starts only once the song is ready, so the recording begins when the
                // song actually starts.
                recorder.handleAction("start", MainActivity.recordButton, MainActivity.recordStopButton, MainActivity.recordPauseButton);
                AppConfig.isRecorderOpen = true;
                // flagW false means the take is running, not paused; setPaused compares it with
                // the state it is asked for.
                AppConfig.flagW = false;
            }
        } else if (playbackState == Player.STATE_ENDED) {
            if (AppConfig.isRecorderOpen) {
                // A take ends with its song.
                stopTake();
                // Playback stays stopped instead of advancing, so a finished take is not followed
                // by another song.
                AppConfig.isPlaying = false;
                screen().setPlayingState(false);
            } else if (AppConfig.isRepeat) {
                // playWhenReady is still true, so seeking the same player back to zero plays the
                // song again.
                AppConfig.player.seekTo(0);
            } else {
                // Otherwise the queue advances by one song, or to a random song when shuffle is
                // on.
                move(1);
            }
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // An error clears the loading and playing state and shows a toast; the player is not
        // released here.
        screen().setLoadingState(false);
        AppConfig.isPlaying = false;
        screen().setPlayingState(false);
        Toast.makeText(this, getString(R.string.server_no_conn), Toast.LENGTH_SHORT).show();
    }

    private void setPaused(boolean paused) {
        // Before the first song there is no player, so play and pause commands are ignored.
        if (AppConfig.player == null) {
            return;
        }
        AppConfig.player.setPlayWhenReady(!paused);
        AppConfig.isPlaying = !paused;
        screen().setPlayingState(!paused);
        if (!paused) {
            screen().updateProgress();
        }
        // The recorder toggles between pause and resume, so it is told only of a change.
        if (AppConfig.isRecorderOpen && AppConfig.flagW != paused) {
            // For example, pausing during a take while flagW is false sends "pause" once and sets
            // flagW to true. A second pause then finds the two equal and sends nothing.
            recorder.handleAction("pause", MainActivity.recordButton, MainActivity.recordStopButton, MainActivity.recordPauseButton);
            AppConfig.flagW = paused;
        }
    }

    /** Steps the queue, to a random song when shuffling. */
    private void move(int step) {
        int size = AppConfig.songs.size();
        // With size 5, count 0 and step -1, (0 - 1 + 5) % 5 gives 4, so rewinding from the first
        // song wraps to the last; adding size keeps the sum from going negative. An empty queue
        // makes both % and nextInt throw.
        AppConfig.count = AppConfig.isShuffle ? random.nextInt(size) : (AppConfig.count + step + size) % size;
        // When the pager already shows the target, as in a one-song queue or when shuffle picks
        // the same song, setting the same page would not start the song, so play() is called
        // directly.
        if (screen().songPager.getCurrentItem() == AppConfig.count) {
            play();
        } else {
            // Turning the song pager starts the song through its listener.
            screen().songPager.setCurrentItem(AppConfig.count);
        }
    }

    private void stopTake() {
        // Stops the recorder and clears all three recording flags, so the next song plays without
        // a take.
        recorder.handleAction("stop", MainActivity.recordButton, MainActivity.recordStopButton, MainActivity.recordPauseButton);
        AppConfig.isRecorderOpen = false;
        AppConfig.isRecording = false;
        AppConfig.flagW = false;
    }

    private void stop() {
        // A running take is stopped before the player is released.
        if (AppConfig.isRecorderOpen) {
            stopTake();
        }
        AppConfig.isRecording = false;
        releasePlayer();
        AppConfig.isPlaying = false;
        AppConfig.isPlayerReady = false;
        screen().setPlayingState(false);
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
        // Ends the service; the next command creates it again.
        stopSelf();
    }

    private void releasePlayer() {
        if (AppConfig.player != null) {
            AppConfig.player.release();
        }
    }

    /** Tapping the notification reopens the app with the playing song shown. */
    private void showNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android O on. Creating a channel whose id already
        // exists is allowed, so this runs for every song.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        // SplashActivity receives "isnoti" as true. FLAG_ACTIVITY_NEW_TASK is needed because the
        // activity is started from outside any activity.
        Intent intent = new Intent(this, SplashActivity.class).putExtra("isnoti", true).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MediaItem song = AppConfig.songs.get(AppConfig.count);
        // The second line shows the artist for online songs and getTitle2() for local ones.
        // FLAG_UPDATE_CURRENT replaces the extras of a pending intent that already exists.
        manager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.app_icon)
                .setContentTitle(song.getPath())
                .setContentText(AppConfig.isOnline ? song.getArtist() : song.getTitle2())
                .setContentIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .build());
    }
}

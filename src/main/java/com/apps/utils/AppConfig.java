/*
 * Holds the server endpoints and the app-wide mutable state as public static fields, so every
 * screen and the player service read and write the same queue, flags and player objects without
 * passing them around. The URL constants are built once, when the class loads, from SERVER_URL, so
 * the property must be set before AppConfig is first used. The fields live as long as the process,
 * which is why AppTest sets most of them back before each test.
 */
package com.apps.utils;

import android.content.Context;

import com.apps.model.AppInfo;
import com.apps.model.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;

import java.util.ArrayList;

import recorder.Recorder;

/**
 * Server addresses and the playback, recording and navigation state shared by the activities,
 * fragments and PlayerService.
 */
public class AppConfig {

    /**
     * Base address of the content server. The system property "karaoke.server" sets it; by
     * default the server runs on this machine.
     */
    public static final String SERVER_URL = System.getProperty("karaoke.server", "http://localhost:8765/");
    /**
     * Each endpoint is SERVER_URL followed directly by "api.php", so a value given for
     * karaoke.server needs its trailing slash or the host and path run together.
     */
    public static final String API_URL = SERVER_URL + "api.php?app_details";
    public static final String LATEST_URL = SERVER_URL + "api.php?latest";
    public static final String CAT_LIST_URL = SERVER_URL + "api.php?cat_list";
    /**
     * Constants ending in "=" are prefixes: the caller appends the id or name, so CAT_ID_URL + "5"
     * asks for category 5. The others are complete requests.
     */
    public static final String CAT_ID_URL = SERVER_URL + "api.php?cat_id=";
    public static final String MOVIE_INDEX_LIST_URL = SERVER_URL + "api.php?movie_index";
    public static final String MOVIE_INDEX_ID_URL = SERVER_URL + "api.php?movie_index_id=";
    public static final String MOVIE_INDEX_SUB_ID_URL = SERVER_URL + "api.php?movie_index_sub_id=";
    public static final String SEMI_VOCAL_LIST_URL = SERVER_URL + "api.php?semi_vocal";
    public static final String SEMI_VOCAL_ID_URL = SERVER_URL + "api.php?semi_vocal_id=";
    public static final String SEMI_VOCAL_SUB_ID_URL = SERVER_URL + "api.php?semi_vocal_sub_id=";
    public static final String ARTIST_LIST_URL = SERVER_URL + "api.php?artist_list";
    public static final String ARTIST_NAME_URL = SERVER_URL + "api.php?artist_name=";
    public static final String MP3_ID_URL = SERVER_URL + "api.php?mp3_id=";
    public static final String KARAOKE_REQUEST_URL = SERVER_URL + "api.php?karaoke_request&name=";

    /** Folders under <external storage>/<app name>; callers append file names directly. */
    public static final String RECORDINGS_DIR = "/Recordings/";
    public static final String LYRICS_DIR = "/Lyrics/";

    /** The play queue and the index of the current song in it. */
    public static ArrayList<MediaItem> songs = new ArrayList<>();
    /**
     * count is the index of the current song in songs. BrowseTest reads songs.get(count) as the
     * song now loaded, so count must stay below songs.size() while songs is not empty.
     */
    public static int count = 0;
    /** The activity that shows the player; PlayerService sends its UI calls there. */
    public static Context appContext;
    /**
     * player, service and cacheManager start out null and are filled at run time. AppTest releases
     * player after each test and clears cacheManager, and AppInfoTest waits until cacheManager
     * carries the app's name.
     */
    public static SimpleExoPlayer player;
    public static Recorder service;
    public static AppInfo cacheManager;

    /** True for a song streamed from the server, false for a local file. */
    public static boolean isOnline = true;
    public static boolean isPlaying = false;
    public static boolean isPlayerReady = false;
    public static boolean isSongLoaded = false;
    public static boolean isRepeat = false;
    public static boolean isShuffle = false;
    public static boolean isFavourite = false;
    public static boolean isAppRunning = false;
    public static boolean isFirstLoad = true;
    public static String playSource = "";
    public static String currentCategory = "";

    /** isRecording asks for a take; isRecorderOpen is set while the take is running. */
    public static boolean isRecording = false;
    public static boolean isRecorderOpen = false;
    public static boolean recordingDisabled = false;
    /** flagW is true while the running take is paused. */
    public static boolean flagW = false;
    public static boolean flagH = false;
    /** Base name of the files of the current take. */
    public static String stringP = "";

    /** A sub-list is open; currentScreen names it for the title and back navigation. */
    public static boolean hasSubFragment = false;
    public static String currentScreen = "";

    /**
     * deepLink starts empty, and AppTest empties it again before each test, along with the push
     * and notification flags.
     */
    public static String deepLink = "";
    public static boolean isPushNotification = false;
    public static String notificationId;
    public static boolean isNotification = false;

    public static int adCounter = 0;
    public static int adInterval = 3;
    public static int adClickCount = 0;
    public static int adShowInterval = 3;
    public static int pageSize;
}

/*
 * Base class of the app tests. It starts ContentServer once, clears the static AppConfig state and
 * the song cache before each test, and tears down every launched activity and the player after it.
 * waitFor is the loop that lets background loads finish and passes recorded service starts to
 * PlayerService.
 */
package com.apps.tamilkaraoke;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.apps.utils.AppConfig;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import contentserver.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Runs the app against the content stand-in, with the shared state reset before each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * The field is static, so one server on port 8765, the port SERVER_URL uses by default, serves
     * every test in the JVM; nothing here stops it.
     */
    static ContentServer server;
    final List<ActivityController<MainActivity>> launched = new ArrayList<>();
    PlayerService service;

    @Before
    public void startServer() throws Exception {
        if (server == null) {
            server = ContentServer.start(8765);
        }
        AppConfig.songs.clear();
        AppConfig.count = 0;
        AppConfig.cacheManager = null;
        AppConfig.isFirstLoad = true;
        AppConfig.isSongLoaded = false;
        AppConfig.isPlaying = false;
        AppConfig.isPlayerReady = false;
        AppConfig.isOnline = true;
        AppConfig.isRecording = false;
        AppConfig.isRecorderOpen = false;
        AppConfig.isRepeat = false;
        AppConfig.isShuffle = false;
        AppConfig.hasSubFragment = false;
        AppConfig.deepLink = "";
        AppConfig.isPushNotification = false;
        AppConfig.isNotification = false;
        // Each test has its own storage, so its own song cache.
        CacheDataSourceFactory.cache = null;
    }

    @After
    public void closeApp() {
        for (ActivityController<MainActivity> controller : launched) {
            // Runs each launched activity's pause, stop and destroy callbacks in order, so its
            // teardown code runs before the next test.
            controller.pause().stop().destroy();
        }
        if (AppConfig.player != null) {
            AppConfig.player.release();
        }
    }

    /**
     * Runs the main looper, letting background work finish and handing the started service
     * intents to PlayerService (Robolectric only records them), until the condition holds.
     */
    void waitFor(Callable<Boolean> condition) throws Exception {
        // The 20-second budget is wall-clock time. Each round sleeps 10 ms of real time for
        // background threads, runs the posted main-looper tasks, then delivers service starts.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            runService();
        }
    }

    void runService() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (service == null) {
                // The service is created once per test instance, when the first intent arrives,
                // and reused for every later intent; startId is always 1.
                service = Robolectric.buildService(PlayerService.class).create().get();
            }
            service.onStartCommand(intent, 0, 1);
        }
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    MainActivity launch(Intent intent) {
        // setup takes the activity through create, start, resume and visible. The controller is
        // kept so closeApp can tear it down.
        launched.add(Robolectric.buildActivity(MainActivity.class, intent).setup());
        return launched.get(launched.size() - 1).get();
    }
}

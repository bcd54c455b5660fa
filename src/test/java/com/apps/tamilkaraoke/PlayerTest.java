/*
 * Drives the music player through MainActivity's views and checks the static state in AppConfig:
 * the queue in songs, the index count, and the isPlaying and isPlayerReady flags. Most tests start
 * from playFromHome, which taps the newest song on Home and waits until the player is ready. After
 * each control that changes the song, runService is called before waiting for isPlayerReady again.
 * The queue holds six songs, newest first, so the indices asserted map to titles: 0 Rainy Window,
 * 1 Moonlight Lullaby, 2 Festival Steps, 5 Morning Raga.
 */
package com.apps.tamilkaraoke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.apps.utils.AppConfig;
import com.apps.utils.ContextHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PlayerTest extends AppTest {

    /**
     * Replaced whenever a test launches a new activity, as the notification test does.
     */
    MainActivity main;

    /** Opens Home and taps its first page, the newest song (id 6, "Rainy Window", 3.37 s). */
    void playFromHome() throws Exception {
        main = launch(new Intent());
        ViewPager pager = main.findViewById(R.id.viewPager_home);
        // Waiting for a page's root view means at least the current page is instantiated, and the
        // first match is page 0.
        waitFor(() -> pager.findViewById(R.id.rl_homepager) != null);
        pager.findViewById(R.id.rl_homepager).performClick();
        waitFor(() -> AppConfig.isPlayerReady);
    }

    String shownTitle() {
        // The full title in the slide panel, compared against getPath, which holds the title in
        // this model.
        return ((TextView) main.findViewById(R.id.textView_songname_full)).getText().toString();
    }

    @Test
    public void tapOnHomePlaysTheSongAndRemembersIt() throws Exception {
        playFromHome();
        assertTrue(AppConfig.isPlaying);
        // count indexes the queue, and id "6" is the newest song.
        assertEquals("6", AppConfig.songs.get(AppConfig.count).getId());
        assertEquals("Rainy Window", shownTitle());
        idleFor(2100);
        // After 2.1 s of playback the progress shows "0:02", since partial seconds are dropped.
        assertEquals("0:02", ((TextView) main.findViewById(R.id.slidepanel_time_progress)).getText().toString());
        // The song just played heads the recent list.
        assertEquals("Rainy Window", new ContextHelper(main).getRecentSongs().get(0).getPath());
        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // The playback notification carries the song title.
        assertEquals("Rainy Window", shadowOf(manager).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void nextAndPreviousStepThroughTheQueueAndWrap() throws Exception {
        playFromHome();
        main.findViewById(R.id.btn_forward).performClick();
        runService();
        waitFor(() -> AppConfig.isPlayerReady);
        assertEquals(1, AppConfig.count);
        assertEquals("Moonlight Lullaby", shownTitle());
        main.findViewById(R.id.btn_backward).performClick();
        // Going back twice from index 1 gives 1 → 0 → 5, wrapping from the first song to the last
        // of six. Waiting for count == 5 skips the moment the first step's song becomes ready.
        main.findViewById(R.id.btn_backward).performClick();
        waitFor(() -> AppConfig.isPlayerReady && AppConfig.count == 5);
        assertEquals("Morning Raga", shownTitle());
    }

    @Test
    public void endOfSongPlaysTheNextOneOrRepeats() throws Exception {
        playFromHome();
        // With repeat on, after 3.4 s the 3.37 s song has ended and restarted, so count stays 0
        // and the position is back under a second.
        main.findViewById(R.id.btn_repeat).performClick();
        idleFor(3400);
        assertEquals(0, AppConfig.count);
        assertTrue(AppConfig.player.getCurrentPosition() < 1000);
        // A second tap turns repeat off, so the next end of song moves on to index 1.
        main.findViewById(R.id.btn_repeat).performClick();
        idleFor(3400);
        runService();
        waitFor(() -> AppConfig.isPlayerReady);
        assertEquals(1, AppConfig.count);
    }

    @Test
    public void shuffleSkipsToASongOfTheQueue() throws Exception {
        playFromHome();
        main.findViewById(R.id.btn_shuffle).performClick();
        assertTrue(AppConfig.isShuffle);
        main.findViewById(R.id.btn_forward).performClick();
        runService();
        waitFor(() -> AppConfig.isPlayerReady);
        // The shuffled pick is random, so the test only checks that the panel shows whatever song
        // count now points to.
        assertEquals(AppConfig.songs.get(AppConfig.count).getPath(), shownTitle());
    }

    @Test
    public void pauseResumeAndSeek() throws Exception {
        playFromHome();
        // btn_play toggles playback; a position unchanged after 1 s of idling proves the player is
        // paused and not just muted.
        main.findViewById(R.id.btn_play).performClick();
        runService();
        assertFalse(AppConfig.isPlaying);
        long paused = AppConfig.player.getCurrentPosition();
        idleFor(1000);
        assertEquals(paused, AppConfig.player.getCurrentPosition());
        // The bottom bar's play button resumes the same playback.
        main.findViewById(R.id.bottombar_play).performClick();
        runService();
        assertTrue(AppConfig.isPlaying);

        SeekBar seekBar = main.findViewById(R.id.audio_progress_control);
        // setProgress alone does not seek; the seek happens in onStopTrackingTouch, which a real
        // drag would call.
        seekBar.setProgress(50);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        runService();
        // Half of the listed 0:03 is 1.5 s, cut to whole seconds.
        assertEquals(1000, AppConfig.player.getCurrentPosition());
    }

    @Test
    public void favouriteIsListedPlayedAndRemoved() throws Exception {
        playFromHome();
        // Favourites are stored per song id.
        main.findViewById(R.id.bottombar_img_Favorite).performClick();
        assertTrue(new ContextHelper(main).isFavorite("6"));

        main.onNavigationItemSelected(navItem(main, R.id.nav_fav));
        idleFor(100);
        android.support.v7.widget.RecyclerView list = main.findViewById(R.id.recyclerView_fav);
        assertEquals(1, list.getAdapter().getItemCount());
        // Emptying the queue forces the favourites tap to build the queue from its own list.
        AppConfig.songs.clear();
        list.findViewById(R.id.ll).performClick();
        waitFor(() -> AppConfig.isPlayerReady);
        assertEquals("6", AppConfig.songs.get(AppConfig.count).getId());

        // The same button toggles the favourite off again.
        main.findViewById(R.id.bottombar_img_Favorite).performClick();
        assertFalse(new ContextHelper(main).isFavorite("6"));
    }

    @Test
    public void notificationReopensTheAppWithThePlayingSongUntilItIsLeft() throws Exception {
        playFromHome();
        main.findViewById(R.id.btn_forward).performClick();
        runService();
        waitFor(() -> AppConfig.isPlayerReady);
        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // The saved intent is the one the notification's PendingIntent would send.
        Intent tap = shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, tap).setup().get();
        // No idle is needed here: a tap from the notification forwards at once, unlike a plain
        // start of the splash.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull(next);
        main = launch(next);
        assertEquals("Moonlight Lullaby", shownTitle());
        // "2/6" is count + 1 over the queue size, so the reopened app kept index 1.
        assertEquals("2/6", ((TextView) main.findViewById(R.id.textView_song_count)).getText().toString());

        // Leaving the app empties the queue; a link opened afterwards starts MainActivity directly.
        runService();
        // Destroys every launched activity, then clears the list so no later step touches a
        // destroyed one.
        for (org.robolectric.android.controller.ActivityController<MainActivity> controller : launched) {
            controller.pause().stop().destroy();
        }
        launched.clear();
        runService();
        main = launch(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://karaoke.example/a-to-z-index/")));
        // The link must land on the categories screen, found by the fragment tag built from the
        // categories string.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.categories)) instanceof CategoryFragment);
    }

    @Test
    public void pushNotificationPlaysTheSongById() throws Exception {
        // The push extras name the song by id, here "3".
        Intent push = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)
                .putExtra("ispushnoti", true).putExtra("noti_nid", "3");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, push).setup().get();
        // 1500 ms covers the splash delay, which StartTest shows has not passed at 1400 ms.
        idleFor(1500);
        launch(shadowOf(splash).getNextStartedActivity());
        waitFor(() -> AppConfig.isPlayerReady);
        // The song with id 3 is "Evening Breeze".
        assertEquals("Evening Breeze", AppConfig.songs.get(AppConfig.count).getPath());
    }

    @Test
    public void panelShowsLyricsDescriptionVolumeAndPagesSongs() throws Exception {
        playFromHome();
        assertTrue(((TextView) main.findViewById(R.id.textView_lyrics)).getText().toString().contains("Rain on the window pane"));
        main.findViewById(R.id.bottombar_img_desc).performClick();
        idleFor(400);
        assertTrue(main.findViewById(R.id.slideView).isShown());
        // The description web view loads HTML that contains the song's getSource text.
        assertTrue(shadowOf((android.webkit.WebView) main.findViewById(R.id.webview_song_desc)).getLastLoadData().data.contains(AppConfig.songs.get(0).getSource()));
        // Back first closes the open slide view instead of leaving the activity.
        main.onBackPressed();
        idleFor(400);
        assertFalse(main.findViewById(R.id.slideView).isShown());

        main.findViewById(R.id.imageView_volume).performClick();
        SeekBar volume = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.seekBar_volume);
        android.media.AudioManager audio = (android.media.AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
        // The dialog's seek bar spans the music stream's full volume range.
        assertEquals(audio.getStreamMaxVolume(android.media.AudioManager.STREAM_MUSIC), volume.getMax());
        // The listener is called directly with fromUser true, as a drag would.
        shadowOf(volume).getOnSeekBarChangeListener().onProgressChanged(volume, 4, true);
        assertEquals(4, audio.getStreamVolume(android.media.AudioManager.STREAM_MUSIC));

        ((ViewPager) main.findViewById(R.id.viewPager_song)).setCurrentItem(2);
        runService();
        waitFor(() -> AppConfig.isPlayerReady);
        assertEquals(2, AppConfig.count);
        assertEquals("Festival Steps", shownTitle());
    }

    static android.view.MenuItem navItem(MainActivity main, int id) {
        // Takes the item from the drawer's menu, so tests can pass it to onNavigationItemSelected
        // without opening the drawer; DownloadsTest, RecordingTest and RequestKaraokeTest use it
        // as well.
        return ((android.support.design.widget.NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(id);
    }
}

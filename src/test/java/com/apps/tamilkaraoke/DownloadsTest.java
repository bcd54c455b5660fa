/*
 * Exercises downloading under Robolectric. Tapping download on Home must queue a DownloadManager
 * request and write the lyrics file. Files in the Music folder must show in the Downloads list,
 * play offline, and be shared or deleted from a row's popup menu. Each test calls openHome, which
 * grants storage permission, launches MainActivity and waits for the Home pager to load.
 * downloaded() puts a finished download on external storage, because no real transfer runs in
 * these tests. openDownloads switches the navigation to the Downloads screen and waits for its
 * list to bind.
 */
package com.apps.tamilkaraoke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.apps.adapters.SongListAdapter;
import com.apps.model.MediaItem;
import com.apps.utils.AppConfig;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

public class DownloadsTest extends AppTest {

    /**
     * Set by openHome, so every test that reads it must call openHome first.
     */
    MainActivity main;

    void openHome() throws Exception {
        // Granted before launch, so the activity already holds the permission when it starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main = launch(new Intent());
        ViewPager pager = main.findViewById(R.id.viewPager_home);
        // The pager gets its adapter only once Home has loaded its songs, so later taps find the
        // song rows in place.
        waitFor(() -> pager.getAdapter() != null);
    }

    @Test
    public void downloadQueuesTheSongAndSavesItsLyrics() throws Exception {
        openHome();
        // The first download button found belongs to the newest song, "Rainy Window".
        main.findViewById(R.id.imageView_download).performClick();
        DownloadManager manager = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        // Index 0 is the first request queued, so this fails if the click queued nothing.
        DownloadManager.Request request = shadowOf(manager).getRequest(0);
        // getAlbum holds the media URL in this model, so the request must fetch exactly that
        // address.
        assertEquals(AppConfig.songs.get(0).getAlbum(), shadowOf(request).getUri().toString());
        // The target file is named after the song title inside Music, not after the URL's file
        // name.
        assertTrue(shadowOf(request).getDestination().getPath().endsWith("Music/Rainy Window.mp3"));
        File lyrics = new File(Environment.getExternalStorageDirectory(), "Karaoke/Lyrics/Rainy Window.txt");
        // The lyrics are written by the app itself rather than by DownloadManager, so they exist
        // right after the click.
        assertTrue(new String(Files.readAllBytes(lyrics.toPath())).contains("Rain on the window pane"));
    }

    /** A downloaded song with its lyrics file, as DownloadManager and downloadSong leave them. */
    File downloaded() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "Music");
        folder.mkdirs();
        File song = new File(folder, "Morning Raga.mp3");
        // The relative path resolves against the working directory, so these tests must run from
        // the module root.
        Files.copy(Paths.get("stubs/contentserver/media/song1.mp3"), song.toPath());
        File lyrics = new File(Environment.getExternalStorageDirectory(), "Karaoke/Lyrics/Morning Raga.txt");
        lyrics.getParentFile().mkdirs();
        // The player shows this text trimmed as just "Sun comes up", so the trailing <br> must not
        // reach the screen.
        Files.write(lyrics.toPath(), "Sun comes up<br>".getBytes());
        // Robolectric's MediaMetadataRetriever reads nothing from files by itself.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(song.getAbsolutePath()), MediaMetadataRetriever.METADATA_KEY_DURATION, "3474");
        return song;
    }

    RecyclerView openDownloads() throws Exception {
        // Selects the drawer item directly, and idleFor lets the fragment transaction run.
        main.onNavigationItemSelected(PlayerTest.navItem(main, R.id.nav_downlaod));
        idleFor(100);
        RecyclerView list = main.findViewById(R.id.recyclerView_downloads);
        // The adapter is set only after the folder has been scanned; the second idle lets the rows
        // bind so findViewById can reach them.
        waitFor(() -> list.getAdapter() != null);
        idleFor(100);
        return list;
    }

    @Test
    public void downloadedSongIsListedWithLyricsAndPlaysOffline() throws Exception {
        File song = downloaded();
        // Not a song: it is left out of the list.
        Files.write(new File(song.getParentFile(), "notes.txt").toPath(), "notes".getBytes());
        openHome();
        RecyclerView list = openDownloads();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Morning Raga.mp3", ((TextView) list.findViewById(R.id.textView_songname)).getText().toString());
        // 3474 ms is shown as "0:03" because the display keeps only whole seconds.
        assertEquals("0:03", ((TextView) list.findViewById(R.id.textView_songduration)).getText().toString());
        // ll is the row's clickable layout, and tapping it queues the file for playback.
        list.findViewById(R.id.ll).performClick();
        runService();
        waitFor(() -> AppConfig.isPlayerReady);
        // The source is a local file, so the player must mark itself offline.
        assertFalse(AppConfig.isOnline);
        // The 60 ms delta lets the player report a duration slightly different from the recorded
        // metadata.
        assertEquals(3474, AppConfig.player.getDuration(), 60);
        assertEquals("Sun comes up", ((TextView) main.findViewById(R.id.textView_lyrics)).getText().toString().trim());
    }

    /** Taps an item of the row's popup menu (popup_delete: delete, share). */
    static void clickMenuItem(int index) {
        // The popup's list can be the content view's android.R.id.list, or sit deeper with another
        // id, so findList is the fallback.
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(android.R.id.list);
        menu = menu != null ? menu : findList(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        // The index serves as both position and id, and no row view is passed.
        menu.performItemClick(null, index, index);
    }

    /**
     * Searches depth first and returns the first ListView found, or null when there is none. A
     * leaf that is not a ViewGroup fails the loop's instanceof check and is never cast.
     */
    static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = findList(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    @Test
    public void rowMenuSharesAndDeletesTheFile() throws Exception {
        File song = downloaded();
        openHome();
        RecyclerView list = openDownloads();
        // Despite its id, this button opens the row's popup menu rather than deleting at once.
        list.findViewById(R.id.imageView_delete).performClick();
        // Index 1 is share.
        clickMenuItem(1);
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The song is shared as a file URI of its absolute path.
        assertEquals(Uri.fromFile(song), share.getParcelableExtra(Intent.EXTRA_STREAM));

        // Deleted from a search result, the file is gone from the whole list too.
        SongListAdapter adapter = (SongListAdapter) list.getAdapter();
        // Filter runs its filtering on a worker thread, so the sleep lets it finish and idleFor
        // delivers the result on the main looper.
        adapter.getFilter().filter("raga");
        Thread.sleep(200);
        idleFor(100);
        list.findViewById(R.id.imageView_delete).performClick();
        // Index 0 is delete, which asks for confirmation before removing the file.
        clickMenuItem(0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(100);
        assertFalse(song.exists());
        adapter.getFilter().filter("");
        Thread.sleep(200);
        idleFor(100);
        // Once the filter is cleared, the full list must be empty too, and an empty list is
        // hidden.
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void rowMenuIsOfferedOnlyForFilesOnExternalStorage() {
        ArrayList<MediaItem> items = new ArrayList<>();
        // The third argument is the file location: the first item lies on external storage and the
        // second is a remote URL.
        items.add(new MediaItem("0", "Music", Environment.getExternalStorageDirectory() + "/Music/a.mp3", null, "a.mp3", "0:03", ""));
        items.add(new MediaItem("1", "Music", "http://localhost:8765/media/song1.mp3", null, "b.mp3", "0:03", ""));
        SongListAdapter adapter = new SongListAdapter(RuntimeEnvironment.getApplication(), items, null);
        // A FrameLayout serves only as the parent for inflation, and view type 0 is the plain row.
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        adapter.onBindViewHolder(row, 0);
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.imageView_delete).getVisibility());
        // The same holder is rebound, so this checks that binding a remote item hides a button the
        // previous bind had shown.
        adapter.onBindViewHolder(row, 1);
        assertEquals(View.GONE, row.itemView.findViewById(R.id.imageView_delete).getVisibility());
    }

    @Test
    public void leavingTheAppBeforeTheListShowsIsSafe() throws Exception {
        openHome();
        main.onNavigationItemSelected(PlayerTest.navItem(main, R.id.nav_downlaod));
        // Runs the fragment transaction now, so the list starts loading before the activity is
        // destroyed.
        main.getSupportFragmentManager().executePendingTransactions();
        // The list is loaded, but the app is gone before it is shown.
        Thread.sleep(200);
        // Removing the controller keeps later cleanup from touching the destroyed activity again.
        // The 700 ms idle lets the load deliver its result afterwards, and the test passes if
        // nothing throws.
        launched.remove(0).pause().stop().destroy();
        idleFor(700);
    }
}

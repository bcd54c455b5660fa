/*
 * Checks karaoke recording. A take is captured while the song plays, written first as a WAV, then
 * saved as an MP3 in the recordings folder, with a toast when it is done. record grants storage
 * and microphone permission, launches MainActivity, taps record on Home and waits for the recorder
 * to open. waitForSaved then checks that the MP3 exists, the WAV is gone and the MP3 holds
 * decodable frames. With a wired headset the WAV goes to the external cache and is mixed with the
 * song.
 */
package com.apps.tamilkaraoke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.AudioManager;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.apps.utils.AppConfig;

import java.io.File;
import java.io.FileInputStream;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Header;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

public class RecordingTest extends AppTest {

    MainActivity main;

    File recordings() {
        return new File(Environment.getExternalStorageDirectory() + "/Karaoke" + AppConfig.RECORDINGS_DIR);
    }

    /** Opens Home, which puts the newest song ("Rainy Window", 3.37 s) in the player, and taps record. */
    void record() throws Exception {
        tapRecord(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        waitFor(() -> AppConfig.isRecorderOpen);
    }

    void tapRecord(String... granted) throws Exception {
        // Granted before launch; the varargs let recordNeedsTheMicrophone grant storage alone.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(granted);
        main = launch(new Intent());
        ViewPager pager = main.findViewById(R.id.viewPager_home);
        // Home must have loaded so the newest song is already in the player when record is tapped.
        waitFor(() -> pager.getAdapter() != null);
        main.findViewById(R.id.imageView_recording).performClick();
    }

    /** Duration in ms of the MP3 frames. */
    static long mp3Length(File file) throws Exception {
        Bitstream bitstream = new Bitstream(new FileInputStream(file));
        long ms = 0;
        // readFrame returns null at the end of the stream, and closeFrame must run after each
        // frame before the next can be read. At 44.1 kHz an MPEG-1 Layer III frame adds 1152 /
        // 44100 ≈ 26.1 ms.
        for (Header header; (header = bitstream.readFrame()) != null; bitstream.closeFrame()) {
            ms += header.ms_per_frame();
        }
        bitstream.close();
        return ms;
    }

    void waitForSaved() throws Exception {
        File mp3 = new File(recordings(), "Rainy Window.mp3");
        // Both must hold: the MP3 is on disk and some toast has appeared; the toast's text is
        // checked next.
        waitFor(() -> mp3.exists() && ShadowToast.getTextOfLatestToast() != null);
        assertEquals(main.getString(R.string.recording_saved), ShadowToast.getTextOfLatestToast());
        // The intermediate WAV is removed once the MP3 is written.
        assertFalse(new File(recordings(), "Rainy Window.wav").exists());
        // A positive length means at least one frame decodes.
        assertTrue(mp3Length(mp3) > 0);
    }

    @Test
    public void takeWithoutHeadsetIsSavedAsMp3() throws Exception {
        record();
        // The record button is hidden while a take is running.
        assertEquals(View.GONE, main.findViewById(R.id.imageView_recording).getVisibility());
        assertTrue(new File(recordings(), "Rainy Window.wav").exists());
        // The real sleep gives the recording thread wall time to capture audio, while idleFor
        // advances the app's clock.
        Thread.sleep(1000);
        idleFor(1000);
        main.findViewById(R.id.imageView_record_stop).performClick();
        runService();
        waitForSaved();
        // About one second was recorded, so the MP3 must last more than half a second.
        assertTrue(mp3Length(new File(recordings(), "Rainy Window.mp3")) > 500);
        assertFalse(AppConfig.isRecording);
    }

    @Test
    public void takeWithHeadsetIsMixedWithTheSong() throws Exception {
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        audio.setWiredHeadsetOn(true);
        record();
        // With a headset the WAV goes to the external cache instead of the recordings folder.
        assertTrue(new File(main.getExternalCacheDir(), "Rainy Window.wav").exists());
        Thread.sleep(1000);
        // The take ends with its song.
        idleFor(3500);
        waitForSaved();
        // The mix is as long as the shorter of take and song.
        assertTrue(mp3Length(new File(recordings(), "Rainy Window.mp3")) < 3500);
    }

    @Test
    public void pauseAndResumeTheTake() throws Exception {
        record();
        main.findViewById(R.id.imageView_record_pause).performClick();
        runService();
        // Pausing sets flagW and stops the song.
        assertTrue(AppConfig.flagW);
        assertFalse(AppConfig.isPlaying);
        // Leaving the app keeps a paused take paused.
        launched.get(0).pause();
        runService();
        assertTrue(AppConfig.flagW);
        assertFalse(AppConfig.isPlaying);
        // The activity is resumed before the same button is tapped to resume the take.
        launched.get(0).resume();
        main.findViewById(R.id.imageView_record_pause).performClick();
        runService();
        assertFalse(AppConfig.flagW);
        assertTrue(AppConfig.isPlaying);
    }

    @Test
    public void recordNeedsTheMicrophone() throws Exception {
        // The microphone is not granted, so no take may start and no WAV may be created.
        tapRecord(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        runService();
        assertFalse(AppConfig.isRecording);
        assertFalse(new File(recordings(), "Rainy Window.wav").exists());
    }

    @Test
    public void tapOnAnotherSongWhileRecordingAsksToStop() throws Exception {
        record();
        ViewPager pager = main.findViewById(R.id.viewPager_home);
        // A tap on a Home song while recording asks first; the positive button stops the take and
        // saves it.
        pager.findViewById(R.id.rl_homepager).performClick();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runService();
        waitForSaved();
    }

    @Test
    public void myRecordingsListsPlaysAndDeletesATake() throws Exception {
        File take = new File(recordings(), "Rainy Window.mp3");
        take.getParentFile().mkdirs();
        // The relative path resolves against the working directory.
        java.nio.file.Files.copy(java.nio.file.Paths.get("stubs/contentserver/media/song6.mp3"), take.toPath());
        // Robolectric's MediaMetadataRetriever reads nothing from files by itself.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(take.getAbsolutePath()), MediaMetadataRetriever.METADATA_KEY_DURATION, "3370");
        main = launch(new Intent());
        main.onNavigationItemSelected(PlayerTest.navItem(main, R.id.nav_myrecordings));
        idleFor(100);
        RecyclerView list = main.findViewById(R.id.recyclerView_downloads);
        waitFor(() -> list.getAdapter() != null);
        idleFor(100);
        assertEquals(1, list.getAdapter().getItemCount());
        // The Downloads list view is reused here, headed with the my_recordings title.
        assertEquals(main.getString(R.string.my_recordings), ((TextView) list.findViewById(R.id.textView_catname)).getText().toString());

        list.findViewById(R.id.ll).performClick();
        runService();
        waitFor(() -> AppConfig.isPlayerReady);
        assertFalse(AppConfig.isOnline);
        // getAlbum holds the take's file path, and the take plays offline.
        assertEquals(take.getAbsolutePath(), AppConfig.songs.get(AppConfig.count).getAlbum());

        list.findViewById(R.id.imageView_delete).performClick();
        // Index 0 is delete, confirmed by the dialog's positive button.
        DownloadsTest.clickMenuItem(0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(100);
        assertFalse(take.exists());
        // The list is hidden once its last take is deleted.
        assertEquals(View.GONE, list.getVisibility());
    }

}

/*
 * Unit checks of the time helpers in AudioRecorder and of the recent-songs store in ContextHelper;
 * the Robolectric runner supplies the application Context the store is built with.
 */
package com.apps.tamilkaraoke;

import static org.junit.Assert.assertEquals;

import com.apps.model.MediaItem;
import com.apps.utils.AudioRecorder;
import com.apps.utils.ContextHelper;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the player's progress, seek bar and recent list rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void durationsParseWithAnySeparatorAndFormatBack() {
        // "3:15" is 3 × 60 + 15 = 195 s; "8.00" reads as 8 min = 480 s; "1;2" as 62 s.
        assertEquals(195000, AudioRecorder.parseDuration("3:15"));
        assertEquals(480000, AudioRecorder.parseDuration("8.00"));
        assertEquals(62000, AudioRecorder.parseDuration("1;2"));
        // 3725000 ms is 1 h 2 min 5 s. Minutes are not padded after hours, but seconds always take
        // two digits.
        assertEquals("1:2:05", AudioRecorder.formatDuration(3725000));
        // 9999 ms drops its fraction and shows as 9 s.
        assertEquals("0:09", AudioRecorder.formatDuration(9999));
    }

    @Test
    public void progressAndSeekWorkInWholeSeconds() {
        // Both times are cut to whole seconds first: 4 s of 10 s is 40. For the seek, 125700 ms
        // gives 125 s, half of which, 62.5 s, is cut to 62000 ms.
        assertEquals(40, AudioRecorder.computePercent(4900, 10000));
        assertEquals(62000, AudioRecorder.percentToTime(50, 125700));
        // A zero total yields 0 instead of a division by zero.
        assertEquals(0, AudioRecorder.computePercent(0, 0));
    }

    @Test
    public void recentSongsListTheNewestFirstOnce() {
        ContextHelper store = new ContextHelper(RuntimeEnvironment.getApplication());
        store.addRecentSong(song("1"));
        store.addRecentSong(song("2"));
        // Adding id 1 again moves it to the front rather than listing it twice.
        store.addRecentSong(song("1"));
        ArrayList<MediaItem> recent = store.getRecentSongs();
        assertEquals(2, recent.size());
        assertEquals("1", recent.get(0).getId());
        assertEquals("title 1", recent.get(0).getPath());
        assertEquals("url 1", recent.get(0).getAlbum());
    }

    static MediaItem song(String id) {
        // getPath returns the "title" argument and getAlbum the "url" one, as the assertions above
        // rely on.
        return new MediaItem(id, "cat", "category", "artist", "url " + id, "thumb", "thumb", "title " + id, "0:03", "desc", "lyrics");
    }
}

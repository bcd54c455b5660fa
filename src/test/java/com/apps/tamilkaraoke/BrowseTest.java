/*
 * Walks MainActivity's browse screens against ContentServer: categories, the movie index and semi
 * vocal lists with their sub-lists, artists, search filtering and back navigation. Screens are
 * read from the fragment shown last, and rows are tapped with real touch events. A song row's
 * click is followed until PlayerService reports the player ready, and the song played is then
 * checked by its path.
 */
package com.apps.tamilkaraoke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Filter;
import android.widget.TextView;

import com.apps.utils.AppConfig;

import java.util.List;

import org.junit.Test;

public class BrowseTest extends AppTest {

    MainActivity main;

    RecyclerView open(int navId, int listId) throws Exception {
        main = launch(new Intent());
        main.onNavigationItemSelected(PlayerTest.navItem(main, navId));
        return list(listId);
    }

    /** The list of the fragment shown last; the ones below it keep their views. */
    RecyclerView list(int listId) throws Exception {
        // A short idle lets the pending fragment transaction commit before the newest fragment is
        // read.
        idleFor(100);
        List<Fragment> fragments = main.getSupportFragmentManager().getFragments();
        View view = fragments.get(fragments.size() - 1).getView();
        // The fragment's root view is either the list itself or contains it.
        RecyclerView list = view.getId() == listId ? (RecyclerView) view : view.findViewById(listId);
        // Waits until every item has a row, so the list must be short enough to fit on screen, or
        // the wait times out after 20 seconds.
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == list.getAdapter().getItemCount());
        return list;
    }

    String rowText(RecyclerView list, int position, int textId) {
        return ((TextView) list.getLayoutManager().findViewByPosition(position).findViewById(textId)).getText().toString();
    }

    /** Taps a row as a finger does: RecyclerItemClickListener turns a down and up into a click. */
    void tap(RecyclerView list, int position) {
        View row = list.getLayoutManager().findViewByPosition(position);
        // The row's left and top are relative to the list, which is also the frame for the list's
        // touch events, so this point is the row's centre.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up comes 50 ms after the down at the same point, which is short enough to count as a
        // tap and not a long press.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Taps the song row and waits until it plays. */
    String playRow(RecyclerView songs, int position) throws Exception {
        songs.getLayoutManager().findViewByPosition(position).findViewById(R.id.ll).performClick();
        // The click only records a service start, so runService passes it to PlayerService before
        // the wait.
        runService();
        waitFor(() -> AppConfig.isPlayerReady);
        // count indexes the song now loaded in the queue.
        return AppConfig.songs.get(AppConfig.count).getPath();
    }

    String title() {
        return main.getSupportActionBar().getTitle().toString();
    }

    @Test
    public void categoryOpensItsSongs() throws Exception {
        RecyclerView categories = open(R.id.nav_cat, R.id.recyclerView_cat);
        assertEquals("Melody", rowText(categories, 0, R.id.textView_cat_name));
        tap(categories, 0);
        RecyclerView songs = list(R.id.recyclerView_songbycat);
        assertEquals("Melody", title());
        assertEquals(2, songs.getAdapter().getItemCount());
        assertEquals("Morning Raga", playRow(songs, 0));
    }

    @Test
    public void movieIndexOpensSubListsThenSongsAndBackStepsUp() throws Exception {
        RecyclerView movies = open(R.id.nav_movieindex, R.id.recyclerView_cat);
        tap(movies, 1);
        RecyclerView subs = list(R.id.recyclerView_cat);
        assertEquals("Movie Two", title());
        assertEquals("Movie Two Duets", rowText(subs, 1, R.id.textView_cat_name));
        tap(subs, 1);
        RecyclerView songs = list(R.id.recyclerView_songbycat);
        assertEquals("Movie Two Duets", title());
        assertEquals("Festival Steps", playRow(songs, 0));

        // Back goes up one level at a time: from the songs to the sub-list, then to the movie
        // index, where hasSubFragment is cleared, then to Home.
        main.onBackPressed();
        idleFor(100);
        assertEquals(main.getString(R.string.movie_index_sub), title());
        assertTrue(list(R.id.recyclerView_cat).isShown());
        main.onBackPressed();
        idleFor(100);
        assertEquals(main.getString(R.string.movie_index), title());
        assertFalse(AppConfig.hasSubFragment);
        main.onBackPressed();
        idleFor(100);
        assertEquals(main.getString(R.string.home), title());
    }

    @Test
    public void semiVocalOpensSubListsThenSongs() throws Exception {
        RecyclerView sections = open(R.id.nav_semi_vocal, R.id.recyclerView_cat);
        assertEquals("Semi Vocal Female", rowText(sections, 1, R.id.textView_artist_name));
        tap(sections, 1);
        RecyclerView subs = list(R.id.recyclerView_cat);
        assertEquals("Semi Vocal Female", title());
        tap(subs, 0);
        RecyclerView songs = list(R.id.recyclerView_songbycat);
        assertEquals("Female Slow", title());
        assertEquals("Rainy Window", playRow(songs, 0));
    }

    @Test
    public void artistOpensTheArtistsSongs() throws Exception {
        RecyclerView artists = open(R.id.nav_artist, R.id.recyclerView_cat);
        tap(artists, 1);
        RecyclerView songs = list(R.id.recyclerView_songbycat);
        assertEquals("Artist Two", title());
        assertEquals(2, songs.getAdapter().getItemCount());
        assertEquals("River Song", playRow(songs, 0));
        // The first row of a search is the second song of the artist: the panel shows that one.
        search("moon");
        songs.getLayoutManager().findViewByPosition(0).findViewById(R.id.ll).performClick();
        assertEquals("Moonlight Lullaby", ((TextView) main.findViewById(R.id.textView_songname_full)).getText().toString());
        // "2/2" shows the song's place in the artist's full list, not in the one-row search
        // result.
        assertEquals("2/2", ((TextView) main.findViewById(R.id.textView_song_count)).getText().toString());
        assertEquals("Moonlight Lullaby", playRow(songs, 0));
    }

    void search(String text) throws Exception {
        idleFor(100);
        // The SearchView is the toolbar menu's action view. Expanding it and setting the query
        // without submitting runs the adapter's filter.
        SearchView search = (SearchView) ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_search).getActionView();
        search.setIconified(false);
        search.setQuery(text, false);
        // Filter works on a background thread; the sleep gives it time, and the idle delivers its
        // results to the list.
        Thread.sleep(200);
        idleFor(100);
    }

    @Test
    public void searchFiltersAndATapOpensTheFilteredItem() throws Exception {
        RecyclerView categories = open(R.id.nav_cat, R.id.recyclerView_cat);
        search("fol");
        // "fol" leaves only Folk, so the tap on row 0 opens Folk and not the first category of the
        // full list.
        assertEquals(1, categories.getAdapter().getItemCount());
        tap(categories, 0);
        RecyclerView songs = list(R.id.recyclerView_songbycat);
        assertEquals("Folk", title());
        search("festival");
        assertEquals(1, songs.getAdapter().getItemCount());
        assertEquals("Festival Steps", playRow(songs, 0));
        assertEquals("Festival Steps", ((TextView) main.findViewById(R.id.textView_songname_full)).getText().toString());
    }

    @Test
    public void aFilterWithNoQueryShowsTheWholeList() throws Exception {
        main = launch(new Intent());
        for (int navId : new int[] {R.id.nav_cat, R.id.nav_artist, R.id.nav_semi_vocal}) {
            main.onNavigationItemSelected(PlayerTest.navItem(main, navId));
            RecyclerView list = list(R.id.recyclerView_cat);
            int all = list.getAdapter().getItemCount();
            // The adapters share no type here, so getFilter is found by reflection.
            Filter filter = (Filter) list.getAdapter().getClass().getMethod("getFilter").invoke(list.getAdapter());
            filter.filter("no such name");
            waitFor(() -> list.getAdapter().getItemCount() == 0);
            // A null query must bring back every item the list held before filtering.
            filter.filter(null);
            waitFor(() -> list.getAdapter().getItemCount() == all);
        }
    }

    @Test
    public void backFromASubListReturnsToItsParent() throws Exception {
        RecyclerView artists = open(R.id.nav_artist, R.id.recyclerView_cat);
        tap(artists, 0);
        list(R.id.recyclerView_songbycat);
        main.onBackPressed();
        idleFor(100);
        assertEquals(main.getString(R.string.artist), title());
        assertFalse(AppConfig.hasSubFragment);
        // Back removes the song list from above the artist list, which shows again with the artist
        // title and hasSubFragment cleared.
        assertTrue(list(R.id.recyclerView_cat).isShown());
    }

    @Test
    public void homeNeedsTwoBackPressesWithinTwoSecondsToExit() throws Exception {
        main = launch(new Intent());
        main.onBackPressed();
        // 2.1 seconds is past the two-second window, so the second press counts as a first press
        // again and the activity stays open; the third press follows at once and exits.
        idleFor(2100);
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}

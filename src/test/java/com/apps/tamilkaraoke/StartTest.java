/*
 * Checks start-up. The splash screen opens MainActivity once its delay has passed, and Home then
 * pages through the six newest songs with the newest loaded into the player. Without a network,
 * Home shows a toast and loads no pages.
 */
package com.apps.tamilkaraoke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.apps.utils.AppConfig;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTest {

    @Test
    public void splashOpensHomeWithTheLatestSongs() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idleFor(1400);
        // At 1.4 s the splash has not started anything yet; by 1.5 s it has started MainActivity.
        assertNull(shadowOf(splash).getNextStartedActivity());
        idleFor(100);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = launch(next);
        ViewPager pager = main.findViewById(R.id.viewPager_home);
        waitFor(() -> pager.getAdapter() != null);
        // One page for each of the six newest songs.
        assertEquals(6, pager.getAdapter().getCount());
        assertEquals("Home", main.getSupportActionBar().getTitle());
        // The newest song comes first and is put into the player without playing.
        assertEquals("Rainy Window", ((TextView) main.findViewById(R.id.txt_songname_small)).getText().toString());
        assertEquals(6, AppConfig.songs.size());
    }

    @Test
    public void offlineHomeSaysThereIsNoConnection() {
        android.net.ConnectivityManager connectivity = (android.net.ConnectivityManager)
                org.robolectric.RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // No active network makes the app treat itself as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity main = launch(new Intent());
        idleFor(100);
        assertEquals(main.getString(R.string.internet_not_conn), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // Nothing was loaded, so the pager never gets an adapter.
        assertNull(((ViewPager) main.findViewById(R.id.viewPager_home)).getAdapter());
    }
}

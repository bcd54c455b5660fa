/*
 * Drives MainActivity against ContentServer to check the app details: the developer line in the
 * drawer footer, the About screen, the privacy policy dialog, the deep link that opens the
 * category list, and the intents that the share, rate and more-karaoke actions start. Robolectric
 * records started activities instead of launching them, so each check takes the recorded intent
 * and inspects it.
 */
package com.apps.tamilkaraoke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.net.Uri;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.apps.utils.AppConfig;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

public class AppInfoTest extends AppTest {

    MainActivity main;

    Intent nextActivity() {
        // Each call removes one recorded intent, so calls must follow the order in which the app
        // started activities.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The drawer menu's row with this title, among the rows laid out. */
    View menuItem(RecyclerView menu, String title) {
        // Only rows that are laid out can be found, which is why the test scrolls the menu first.
        // The match is the row's text view, so its parent, the row itself, is returned; if nothing
        // matches, get(0) throws.
        ArrayList<View> found = new ArrayList<>();
        menu.findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
        return (View) found.get(0).getParent();
    }

    static Rect onScreen(View view) {
        int[] at = new int[2];
        // Screen coordinates let the footer and the menu, which sit in different parents, be
        // compared directly.
        view.getLocationOnScreen(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void appInfoShowsInDrawerAboutAndPrivacy() throws Exception {
        main = launch(new Intent());
        // Waits for the app details to arrive from the server before the footer is read.
        waitFor(() -> !AppConfig.cacheManager.getName().isEmpty());
        TextView developedBy = main.findViewById(R.id.textView_developedby);
        assertEquals("Developed by - Karaoke Team", developedBy.getText().toString());

        // The line shows whole below the menu, and the menu's last item scrolls into view above it.
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        RecyclerView menu = (RecyclerView) ((ViewGroup) main.findViewById(R.id.nav_view)).getChildAt(0);
        menu.scrollToPosition(menu.getAdapter().getItemCount() - 1);
        // One second of looper time lets the drawer open and the scroll settle before positions
        // are measured.
        idleFor(1000);
        Rect line = onScreen(developedBy);
        assertTrue(developedBy.isShown());
        assertTrue(line.bottom <= main.getWindow().getDecorView().getHeight());
        assertTrue(onScreen(menu).bottom <= line.top);
        // The last menu row ends no lower than the menu's bottom edge, so scrolling brought it
        // fully into view.
        assertTrue(onScreen(menuItem(menu, "Privacy Policy")).bottom <= onScreen(menu).bottom);

        menuItem(menu, "About").performClick();
        Intent about = nextActivity();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        assertEquals("Karaoke", ((TextView) activity.findViewById(R.id.textView_about_name)).getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.textView_about_details)).getText().toString().contains("Karaoke Team"));

        menuItem(menu, "Privacy Policy").performClick();
        // Privacy Policy opens a dialog rather than an activity; the shadow WebView keeps the data
        // it was last given to load.
        WebView page = ShadowDialog.getLatestDialog().findViewById(R.id.webview);
        assertTrue(shadowOf(page).getLastLoadData().data.contains(AppConfig.cacheManager.getPrivacyPolicy()));
    }

    @Test
    public void aToZIndexLinkOpensCategories() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://karaoke.example/a-to-z-index/"));
        // Resolving the link first proves that the manifest's intent filter sends it to
        // MainActivity; the launch then checks which screen it opens.
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        assertEquals(MainActivity.class.getName(), target.activityInfo.name);
        main = launch(link);
        idleFor(100);
        assertEquals(main.getString(R.string.category), main.getSupportActionBar().getTitle());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.categories)) instanceof CategoryFragment);
    }

    @Test
    public void shareRateAndMoreKaraokeStartTheirIntents() throws Exception {
        main = launch(new Intent());
        // The share text names the current song, so the test waits for the queue to fill.
        waitFor(() -> AppConfig.songs.size() > 0);
        main.findViewById(R.id.bottombar_shareicon).performClick();
        Intent chooser = nextActivity();
        // The app starts a chooser, and the real share intent travels inside it as EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Rainy Window"));

        main.onNavigationItemSelected(PlayerTest.navItem(main, R.id.nav_share));
        assertTrue(nextActivity().getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.apps.tamilkaraoke"));

        main.onNavigationItemSelected(PlayerTest.navItem(main, R.id.nav_more_karaoke));
        assertEquals(main.getString(R.string.more_karaoke_url), nextActivity().getDataString());

        main.onNavigationItemSelected(PlayerTest.navItem(main, R.id.nav_rate));
        // Activity checks are off by default, so Robolectric records the market intent even though
        // nothing handles it.
        assertEquals("market://details?id=com.apps.tamilkaraoke", nextActivity().getDataString());
        // Without a store app the web page opens.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.apps.tamilkaraoke"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // With checks on, startActivity throws when no activity resolves an intent, so the market
        // link fails. Registering a browser for the web link lets the fallback through.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(web, browser);
        main.onNavigationItemSelected(PlayerTest.navItem(main, R.id.nav_rate));
        assertEquals(web.getDataString(), nextActivity().getDataString());
    }
}

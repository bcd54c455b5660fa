package com.apps.tamilkaraoke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import com.apps.utils.AppConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class AppInfoTest extends AppTest {

    MainActivity main;

    Intent nextActivity() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void appInfoShowsInDrawerAboutAndPrivacy() throws Exception {
        main = launch(new Intent());
        waitFor(() -> !AppConfig.cacheManager.getName().isEmpty());
        assertEquals("Developed by - Karaoke Team", ((TextView) main.findViewById(R.id.textView_developedby)).getText().toString());

        main.onNavigationItemSelected(PlayerTest.navItem(main, R.id.nav_about));
        Intent about = nextActivity();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        assertEquals("Karaoke", ((TextView) activity.findViewById(R.id.textView_about_name)).getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.textView_about_details)).getText().toString().contains("Karaoke Team"));

        main.onNavigationItemSelected(PlayerTest.navItem(main, R.id.nav_privacy));
        WebView page = ShadowDialog.getLatestDialog().findViewById(R.id.webview);
        assertTrue(shadowOf(page).getLastLoadData().data.contains(AppConfig.cacheManager.getPrivacyPolicy()));
    }

    @Test
    public void aToZIndexLinkOpensCategories() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://karaoke.example/a-to-z-index/"));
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
        waitFor(() -> AppConfig.songs.size() > 0);
        main.findViewById(R.id.bottombar_shareicon).performClick();
        Intent chooser = nextActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Rainy Window"));

        main.onNavigationItemSelected(PlayerTest.navItem(main, R.id.nav_share));
        assertTrue(nextActivity().getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.apps.tamilkaraoke"));

        main.onNavigationItemSelected(PlayerTest.navItem(main, R.id.nav_more_karaoke));
        assertEquals(main.getString(R.string.more_karaoke_url), nextActivity().getDataString());

        main.onNavigationItemSelected(PlayerTest.navItem(main, R.id.nav_rate));
        assertEquals("market://details?id=com.apps.tamilkaraoke", nextActivity().getDataString());
        // Without a store app the web page opens.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.apps.tamilkaraoke"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(web, browser);
        main.onNavigationItemSelected(PlayerTest.navItem(main, R.id.nav_rate));
        assertEquals(web.getDataString(), nextActivity().getDataString());
    }
}

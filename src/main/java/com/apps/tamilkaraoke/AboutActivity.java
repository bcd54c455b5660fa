/*
 * Fills the about screen from the AppInfo cached in AppConfig.cacheManager: the name, a formatted
 * details line, an HTML description and a logo loaded by Picasso. The cache is read once in
 * onCreate, so a later change does not appear until the activity is created again.
 */
package com.apps.tamilkaraoke;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.widget.ImageView;
import android.widget.TextView;

import com.apps.model.AppInfo;
import com.apps.utils.AppConfig;
import com.squareup.picasso.Picasso;

/**
 * Shows the app details that MainActivity fetched into AppConfig.cacheManager.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        AppInfo info = AppConfig.cacheManager;
        // When nothing has been cached yet, the views keep whatever the layout defines.
        if (info == null) {
            return;
        }
        ((TextView) findViewById(R.id.textView_about_name)).setText(info.getName());
        ((TextView) findViewById(R.id.textView_about_details)).setText(getString(R.string.about_details,
                info.getVersion(), info.getAuthor(), info.getContact(), info.getEmail(), info.getWebsite()));
        ((TextView) findViewById(R.id.textView_about_desc)).setText(Html.fromHtml(info.getDescription()));
        // Picasso shows the app icon while the logo downloads. An empty logo address skips the
        // download.
        if (!info.getLogo().isEmpty()) {
            Picasso.with(this).load(info.getLogo()).placeholder(R.mipmap.app_icon).into((ImageView) findViewById(R.id.imageView_about_logo));
        }
    }
}

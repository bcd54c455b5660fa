/*
 * Splash screen that colors the status bar and copies launch flags from the intent extras into
 * static AppConfig fields. It then opens MainActivity and finishes itself. A normal launch waits
 * 1.5 seconds first; when the isnoti extra is true it navigates at once.
 */
package com.apps.tamilkaraoke;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

import com.apps.utils.AppConfig;

public class SplashActivity extends AppCompatActivity {
    private void navigateToMain() {
        startActivity(new Intent(SplashActivity.this, MainActivity.class));
        // Finishing removes the splash from the back stack, so Back from the main screen does not
        // return here.
        finish();
    }

    public void configureStatusBar () {
        // setStatusBarColor exists only from API 21, hence the check; older devices keep the
        // theme's color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.statusBar));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        configureStatusBar();

        try {
            // getExtras returns null on a plain launcher start, so the resulting exception lands
            // in the catch; notificationId then keeps its previous value.
            AppConfig.isPushNotification = getIntent().getExtras().getBoolean("ispushnoti", false);
            AppConfig.notificationId = getIntent().getExtras().getString("noti_nid");
        } catch (Exception e) {
            AppConfig.isPushNotification = false;
        }

        try {
            AppConfig.isNotification = getIntent().getExtras().getBoolean("isnoti", false);
        } catch (Exception e) {
            AppConfig.isNotification = false;
        }

        if (!AppConfig.isNotification) {
            // The Handler is created on the main thread, so navigateToMain runs on the UI thread
            // after 1500 ms.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    navigateToMain();
                }
            }, 1500);

        } else
            navigateToMain();
    }
}

// Stand-in for the ExoPlayer class Util (only getUserAgent).
package com.google.android.exoplayer2.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/** Miscellaneous helpers. */
public final class Util {
    private Util() {
    }

    /** "name/version (Linux;Android release) ExoPlayerLib/2.8.4", version "?" if unknown. */
    public static String getUserAgent(Context context, String applicationName) {
        String versionName = null;
        try {
            versionName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Reported as "?".
        }
        // The library version is fixed here, where ExoPlayer appends the version constant of its
        // own build.
        return applicationName + "/" + (versionName == null ? "?" : versionName)
                + " (Linux;Android " + Build.VERSION.RELEASE + ") ExoPlayerLib/2.8.4";
    }
}

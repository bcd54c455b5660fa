// Stand-in for the analytics tracker (EasyTracker): analytics is an outside service, so this only
// logs the activity starts and stops it is told of.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class EasyTracker {

    private static EasyTracker tracker;

    public static EasyTracker getInstance(Context context) {
        if (tracker == null) {
            tracker = new EasyTracker();
        }
        return tracker;
    }

    /**
     * Only logs, where EasyTracker sends a screen-view hit to Google Analytics when activity
     * tracking is enabled.
     */
    public void activityStart(Activity activity) {
        Log.i("tracker", "start " + activity.getClass().getSimpleName());
    }

    public void activityStop(Activity activity) {
        Log.i("tracker", "stop " + activity.getClass().getSimpleName());
    }
}

// Stand-in for the analytics tracker the app calls under obfuscated names (com.google.a.a.a.l):
// analytics is an outside service, so this only logs the activity starts and stops it is told of.
package com.google.a.a.a;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class l {

    private static l tracker;

    public static l a(Context context) {
        if (tracker == null) {
            tracker = new l();
        }
        return tracker;
    }

    /** An activity started. */
    public void a(Activity activity) {
        Log.i("tracker", "start " + activity.getClass().getSimpleName());
    }

    /** An activity stopped. */
    public void b(Activity activity) {
        Log.i("tracker", "stop " + activity.getClass().getSimpleName());
    }
}

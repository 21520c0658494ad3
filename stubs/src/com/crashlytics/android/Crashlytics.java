// Stand-in for the Crashlytics crash-reporting SDK: nothing is reported; start only remembers that it ran.
package com.crashlytics.android;

import android.content.Context;

public final class Crashlytics {
    private static boolean started;

    private Crashlytics() {
    }

    public static void start(Context context) {
        started = true;
    }
}

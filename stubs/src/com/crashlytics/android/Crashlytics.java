// Stand-in for the Crashlytics crash-reporting SDK: nothing is reported.
package com.crashlytics.android;

import android.content.Context;

public final class Crashlytics {

    private Crashlytics() {
    }

    /**
     * Does nothing here, unlike the real SDK, which sets up crash reporting.
     */
    public static void start(Context context) {
    }
}

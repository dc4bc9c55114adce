// Stand-in for Crashlytics crash reporting (com.crashlytics.android.Crashlytics), which is not
// served and whose servers can't be had: what it is given is recorded to Logcat (tag "Crashlytics").
package com.crashlytics.android;

import android.util.Log;
import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    private static final String TAG = "Crashlytics";

    public static void log(String message) {
        Log.i(TAG, message);
    }

    public static void logException(Throwable throwable) {
        // Crashlytics records this as a non-fatal report instead.
        Log.e(TAG, "logException", throwable);
    }
}

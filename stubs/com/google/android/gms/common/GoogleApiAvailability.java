// Stand-in for Play services (com.google.android.gms.common.GoogleApiAvailability): Play services on
// the device can't run here. It reports ConnectionResult.SUCCESS unless a test sets another status
// with setStatus(int), as a device without (or with a disabled or outdated) Play services would.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();
    private static int status = ConnectionResult.SUCCESS;

    private GoogleApiAvailability() {
    }

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    /** Sets the status this device reports (a ConnectionResult code). */
    public static void setStatus(int connectionResult) {
        status = connectionResult;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return status;
    }
}

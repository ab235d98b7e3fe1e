/*
 * Stand-in for Google Play services (not served by any registry): only what the app's location
 * services call. Fixes come from Android's own LocationManager (GPS provider).
 */
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {
    /** This stand-in is always there. */
    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}

/*
 * Stand-in for Google Play services (not served by any registry): only what the app's location
 * services call. Fixes come from Android's own LocationManager (GPS provider).
 */
package com.google.android.gms.common;

import android.os.Bundle;

public interface GooglePlayServicesClient {
    interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onDisconnected();
    }

    interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }
}

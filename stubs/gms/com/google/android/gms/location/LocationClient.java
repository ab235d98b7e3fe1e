/*
 * Stand-in for Google Play services (not served by any registry): only what the app's location
 * services call. Fixes come from Android's own LocationManager (GPS provider).
 */
package com.google.android.gms.location;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesClient;

public class LocationClient {

    private final Context context;
    private final GooglePlayServicesClient.ConnectionCallbacks callbacks;
    private LocationListener listener;
    private boolean connected;

    public LocationClient(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks,
                          GooglePlayServicesClient.OnConnectionFailedListener failedListener) {
        this.context = context;
        this.callbacks = callbacks;
    }

    /**
     * Calls onConnected at once, on the calling thread, with a null hint. The real client connects
     * in the background and reports later.
     */
    public void connect() {
        connected = true;
        callbacks.onConnected(null);
    }

    public boolean isConnected() {
        return connected;
    }

    public void disconnect() {
        if (listener != null)
            GpsFixes.stop(context, listener);
        connected = false;
        callbacks.onDisconnected();
    }

    public void requestLocationUpdates(LocationRequest request, LocationListener listener) {
        this.listener = listener;
        GpsFixes.start(context, request, listener);
    }

    public android.location.Location getLastLocation() {
        return GpsFixes.last(context);
    }
}

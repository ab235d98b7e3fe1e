/*
 * Stand-in for Google Play services (not served by any registry): only what the app's location
 * services call. Fixes come from Android's own LocationManager (GPS provider).
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/** Hands the GPS provider's fixes to a listener. */
class GpsFixes {

    private static final Map<LocationListener, android.location.LocationListener> registered = new HashMap<>();

    private static LocationManager manager(Context context) {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    static void start(Context context, LocationRequest request, final LocationListener listener) {
        stop(context, listener);
        android.location.LocationListener forward = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
        };
        registered.put(listener, forward);
        manager(context).requestLocationUpdates(LocationManager.GPS_PROVIDER, request.interval,
                request.smallestDisplacement, forward, Looper.getMainLooper());
    }

    static void stop(Context context, LocationListener listener) {
        android.location.LocationListener forward = registered.remove(listener);
        if (forward != null)
            manager(context).removeUpdates(forward);
    }

    static Location last(Context context) {
        return manager(context).getLastKnownLocation(LocationManager.GPS_PROVIDER);
    }
}

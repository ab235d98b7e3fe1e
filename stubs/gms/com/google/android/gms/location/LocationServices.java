/*
 * Stand-in for Google Play services (not served by any registry): only what the app's location
 * services call. Fixes come from Android's own LocationManager (GPS provider).
 */
package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;

public class LocationServices {

    public static final Object API = new Object();

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    public static class FusedLocationProviderApi {
        public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
            GpsFixes.start(client.getContext(), request, listener);
        }

        public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            GpsFixes.stop(client.getContext(), listener);
        }

        public Location getLastLocation(GoogleApiClient client) {
            return GpsFixes.last(client.getContext());
        }
    }
}

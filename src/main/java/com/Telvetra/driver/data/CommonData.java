/*
 * Static state shared across screens, plus a GPS watcher and a dialog-closing helper. checkGps
 * runs a loop on the main looper every GPS_CHECK_INTERVAL milliseconds, and the gpschecker flag
 * keeps it from calling Settlement.gpsalert again on each tick while GPS stays off. stopRunnable
 * cancels the loop, and checkGps calls it first, so repeated calls still leave a single loop
 * running.
 */
package com.Telvetra.driver.data;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.Telvetra.driver.Settlement;

import java.util.ArrayList;

/**
 * Values the screens and services share.
 */
public class CommonData {

    /**
     * The server's address, ending where a query can follow.
     */
    public static String BasePath = "http://localhost:8088/api/?";
    public static String current_act = "";
    public static Context sContext;
    public static ArrayList<Activity> mActivitylist = new ArrayList<Activity>();
    public static boolean shiftout, gpschecker, gpschecker_sate;
    public static double km_calc, travel_km;
    public static double getlatitude, getlongitude;
    public static String currentspeed = "0";

    private static final int GPS_CHECK_INTERVAL = 3000;
    private static Handler gpsHandler;
    private static Runnable gpsRunnable;

    /**
     * Checks every few seconds whether GPS is on; when it is off and no prompt is up, shows
     * Settlement's location prompt.
     */
    public static void checkGps(final Context context) {
        stopRunnable();
        gpsHandler = new Handler(Looper.getMainLooper());
        gpsRunnable = new Runnable() {
            @Override
            public void run() {
                LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                boolean enabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                // Example: if GPS is off for three ticks, the prompt appears on the first tick
                // only; once GPS is seen on, the flag clears, so a later switch-off prompts again.
                if (!enabled && !gpschecker) {
                    gpschecker = true;
                    Settlement.gpsalert(context, false);
                } else if (enabled) {
                    gpschecker = false;
                }
                // Reposts after every check, whatever the result, so the loop ends only through
                // stopRunnable.
                gpsHandler.postDelayed(this, GPS_CHECK_INTERVAL);
            }
        };
        gpsHandler.post(gpsRunnable);
    }

    public static void stopRunnable() {
        // Works even when checkGps never ran, since both fields start as null.
        if (gpsHandler != null && gpsRunnable != null)
            gpsHandler.removeCallbacks(gpsRunnable);
        gpsRunnable = null;
    }

    public static void closeDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }
}

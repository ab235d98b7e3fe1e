/*
 * Static wrappers over one private SharedPreferences file, holding strings by key plus a single
 * float under "distance". Writes use commit, so each save reaches disk before the call returns, on
 * the caller's thread.
 */
package com.Telvetra.driver.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's session, kept in SharedPreferences.
 */
public class SessionSave {

    private static final String PREFS = "TelvetraSession";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void saveSession(String key, String value, Context context) {
        prefs(context).edit().putString(key, value).commit();
    }

    /**
     * Returns "" when the key was never saved.
     */
    public static String getSession(String key, Context context) {
        return prefs(context).getString(key, "");
    }

    public static void setDistance(float distance, Context context) {
        prefs(context).edit().putFloat("distance", distance).commit();
    }

    public static float getDistance(Context context) {
        // Reads 0 when no distance was ever saved.
        return prefs(context).getFloat("distance", 0);
    }
}

package com.Telvetra.driver.utils;

import android.content.Context;

/**
 * The location services' store; only its constructor is called.
 */
public class LocationDb {

    private final Context context;

    public LocationDb(Context context) {
        this.context = context;
    }
}

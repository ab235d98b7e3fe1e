package com.Telvetra.driver.service;

import android.content.Context;
import android.content.Intent;

/**
 * Starts and stops the location service for callers that hold only a Context.
 */
public class NonActivity {

    public void startServicefromNonActivity(Context context) {
        context.startService(new Intent(context, LocationUpdate.class));
    }

    public void stopServicefromNonActivity(Context context) {
        context.stopService(new Intent(context, LocationUpdate.class));
    }
}

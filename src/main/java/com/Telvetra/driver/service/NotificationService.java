package com.Telvetra.driver.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by the home screen; nothing else of it is called.
 */
public class NotificationService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

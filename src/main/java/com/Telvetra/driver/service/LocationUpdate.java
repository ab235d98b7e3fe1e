/*
 * A background Android service that tracks the driver's position and reports it to a server about
 * every five seconds. The location client delivers fixes to onLocationChanged, which filters them
 * by accuracy, speed and trip status, adds "lat,lng|" pairs to the sLocation buffer and adds
 * haversine segment lengths to a stored distance total. A fixed-rate timer checks that GPS is on
 * and starts Gcmupdate, which calls DriverStatusUpdate on a background thread. That method merges
 * the buffer into the session copy, posts it and reacts to the reply status by opening screens,
 * posting notifications or stopping the service. onCreate must build the location client before
 * onStart connects it, and both threads share the buffer, the static position fields and the
 * session values.
 */
package com.Telvetra.driver.service;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.Telvetra.driver.CanceltripAct;
import com.Telvetra.driver.HomeActivity;
import com.Telvetra.driver.MainActivity;
import com.Telvetra.driver.NotificationAct;
import com.Telvetra.driver.OngoingAct;
import com.Telvetra.driver.R;
import com.Telvetra.driver.UserLoginAct;
import com.Telvetra.driver.data.CommonData;
import com.Telvetra.driver.utils.LocationDb;
import com.Telvetra.driver.utils.NetworkStatus;
import com.Telvetra.driver.utils.SessionSave;
import com.Telvetra.volley.AppController;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The service is its own connection callback, failure listener and location listener for the
 * client, so every callback reads and writes the same fields below.
 */
@TargetApi(9)
public class LocationUpdate extends Service implements GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener, LocationListener {

    /**
     * Runs LocationUpdateTask on its own thread; onDestroy cancels it so no further ticks start.
     */
    private final Timer mTimer = new Timer();
    /**
     * Latest speed in km/h, rounded to two places; public static so other classes can read it.
     */
    public static double speed;
    /**
     * A latitude or longitude of exactly 0.0 is treated everywhere as "no usable fix";
     * onLocationChanged writes both zeros when accuracy is 200 m or worse.
     */
    public static double latitude = 0.0;
    public static double longitude = 0.0;
    /**
     * The last accepted point, which is the start of the next haversine segment; 0.0 means no
     * point yet.
     */
    private double lastlatitude = 0.0, lastlongitude = 0.0;
    /**
     * sLocation buffers "lat,lng|" pairs not yet handed to the session copy; updateLocation holds
     * the merged payload for one send.
     */
    private String Reg_ID, sLocation = "", oLocation = "", updateLocation = "";
    private InputStream in;
    private LocationClient mLocationClient;
    private LocationRequest mLocationRequest;
    private Handler mhandler;
    /**
     * Earth radius in kilometres, so haversine returns kilometres.
     */
    public static final double Rad = 6372.8;// In kilometers
    /**
     * Timer period in milliseconds: 5 * 1000 = 5000.
     */
    int locationUpdate = 5 * 1000;
    File file;
    String historyValues = "";
    int historyCount = 0;
    public ArrayList<String> wayPoint = new ArrayList<String>();
    /**
     * Length in km of the most recent segment measured by haversine.
     */
    private double haverdistance = 0.0;
    /**
     * Static and only set inside generateNotifications, so cancelNotify has nothing to cancel
     * until a notification has been posted in this process.
     */
    private static NotificationManager notificationManager;
    Notification notification;
    /**
     * Every notification is posted under id 1, so a new one replaces the one before it.
     */
    private static int Notification_ID = 1;
    LocationDb LocDB;
    public static double HTotdistanceKM = 0.0;
    /**
     * connectionCheck is 1 after a timer tick finds GPS off; onLocationChanged records trip points
     * only while it is 0.
     */
    private int connectionCheck = 0, avoidLatLng = 0;
    int tempKMVariable = 0;
    private double tempLat = 0.0, tempLng = 0.0;

    /**
     * Returns null, so clients cannot bind; the service only runs when started.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // Each start connects the client that onCreate built; the default onStartCommand routes
        // starts here.
        mLocationClient.connect();
        super.onStart(intent, startId);

    }

    /**
     * Sets up the main-thread handler, the local location database and the timer, then builds a
     * high-accuracy request with a 5 s interval and a 1 s fastest interval. Any exception here is
     * swallowed and leaves later fields unset.
     */
    @SuppressLint("Wakelock")
    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("", "Location update service started");
        System.out.println("Location_serviceStarted");
        try {
            // The timer and AsyncTask threads cannot show Toasts themselves, so they post to this
            // main-looper handler.
            mhandler = new Handler(Looper.getMainLooper());
            LocDB = new LocationDb(this);
            // A delay of 0 runs the first tick at once; fixed-rate scheduling then aims for every
            // 5000 ms and runs late ticks in quick succession to catch up.
            mTimer.scheduleAtFixedRate(new LocationUpdateTask(), 0, locationUpdate);

            // Create the LocationRequest object
            mLocationRequest = LocationRequest.create();
            // Use high accuracy
            mLocationRequest.setInterval(5000);// milliseconds
            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            // With a 1 s fastest interval, fixes may arrive up to once a second when other apps
            // request faster updates.
            mLocationRequest.setFastestInterval(1 * 1000);

            // Passes this service as both callback objects; connecting happens in onStart, and
            // onConnected then subscribes to updates.
            mLocationClient = new LocationClient(this, this, this);
        } catch (Exception e) {
        }
    }

    /**
     * One tick every 5 s on the Timer thread: either flag GPS as off or start an upload.
     */
    private class LocationUpdateTask extends TimerTask {
        public void run() {
            System.out.println("Location_serviceconnected");
            try {
                // When GPS is off, the flag is set inside the posted runnable, so it changes only
                // once the main thread runs it, and nothing is uploaded that tick.
                if (!GPSEnabled(LocationUpdate.this)) {
                    mhandler.post(new Runnable() {
                        @Override
                        public void run() {
                            connectionCheck = 1;
                            Toast.makeText(LocationUpdate.this, "GPS Connection Failed", Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    connectionCheck = 0;
                    // A fresh instance is needed on each tick because an AsyncTask can be executed
                    // only once.
                    new Gcmupdate().execute();
                }
            } catch (Exception | ExceptionInInitializerError e) {
            }
        }

    }

    /**
     * Runs on the Gcmupdate background thread and blocks on the network. It returns the raw reply
     * text, or "" when offline or when the request fails before a reply is read. The id, status
     * and gcmid arguments are not read; every value comes from the session.
     */
    @SuppressLint("Wakelock")
    public String DriverStatusUpdate(String id, String status, String gcmid) {
        String r_message = "";
        try {
            if (NetworkStatus.isOnline(LocationUpdate.this)) {
                // The buffered track is added to the stored copy before sending, so the stored copy
                // survives a failed request; it is cleared only when the server answers status 1.
                // Until then it goes out again in front of the next points. In "F" only the latest
                // point counts.
                // The lock, which onLocationChanged also holds, keeps a fix that arrives meanwhile
                // from being cleared unsent.
                synchronized (LocationUpdate.this) {
                    // Worked case: with stored "1,2|" and buffer "3,4|", status "A" gives
                    // "1,2|3,4|" and the buffer is emptied. In "F" the stored copy becomes just
                    // "3,4|" and the buffer keeps that point, so the next tick sends it again.
                    updateLocation = (SessionSave.getSession("status", LocationUpdate.this).equalsIgnoreCase("F") ? "" : SessionSave.getSession("Driver_locations", LocationUpdate.this)) + sLocation;
                    SessionSave.saveSession("Driver_locations", updateLocation, LocationUpdate.this);
                    if (!SessionSave.getSession("status", LocationUpdate.this).equalsIgnoreCase("F"))
                        sLocation = "";
                }

                // The language here is fixed to "en", while sendDropoffCompleted takes it from the
                // session.
                String history_Url = CommonData.BasePath + "lang=en&type=driver_location_history";
                JSONObject j = new JSONObject();
                j.put("driver_id", SessionSave.getSession("Id", LocationUpdate.this));
                j.put("trip_id", SessionSave.getSession("trip_id", LocationUpdate.this));
                // Removes any literal text "null", such as string concatenation produces from a
                // null piece, so "null12.9,77.6|" is sent as "12.9,77.6|".
                j.put("locations", SessionSave.getSession("Driver_locations", LocationUpdate.this).replace("null", ""));
                j.put("status", SessionSave.getSession("status", LocationUpdate.this));
                j.put("travel_status", SessionSave.getSession("travel_status", LocationUpdate.this));
                j.put("device_token", "");
                j.put("above_min_km", CommonData.km_calc + "");

                // The JSON bytes form the request body. getInputStream waits for the reply, and an
                // error HTTP status makes it throw IOException into the outer catch, which leaves
                // the stored copy for the next send.
                HttpURLConnection conn = (HttpURLConnection) new URL(history_Url).openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                byte[] postDataBytes = j.toString().getBytes("UTF-8");
                conn.getOutputStream().write(postDataBytes);
                in = new BufferedInputStream(conn.getInputStream());
                // The reply is joined into one string with its line breaks removed; text that is
                // not JSON makes the next line throw into the catch.
                r_message = inputStreamToString(in).toString();

                final JSONObject json = new JSONObject(r_message);
                if (json != null) {
                    // Status 1 means accepted: both copies of the track are cleared. travel_km
                    // takes the server's distance only while the status is "A", the current fix is
                    // reverse-geocoded, and a drop_location_status of "true" triggers the drop-off
                    // call.
                    if (json.getInt("status") == 1) {
                        System.out.println("Working" + json);
                        updateLocation = "";
                        SessionSave.saveSession("Driver_locations", "", LocationUpdate.this);
                        if (SessionSave.getSession("status", LocationUpdate.this).equals("A"))
                            CommonData.travel_km = json.getDouble("distance");
                        else
                            CommonData.travel_km = 0;

                        // Geocoding is a blocking lookup, which is acceptable here because this
                        // runs on the background thread.
                        if (latitude != 0.0 && longitude != 0.0)
                            getCurrentAddress(latitude, longitude);

                        if (json.has("drop_location_status")) {
                            if (json.getString("drop_location_status").equals("true"))
                                upDateStatus();
                        }
                    }

                    // This chain is separate from the status-1 block above. 5 opens
                    // NotificationAct with the raw reply, 7 or 10 cancels the trip, 15 logs out,
                    // 11 opens the ongoing screen, 16 cancels and stops, and -4 or -3 resets the
                    // buffer in "F".
                    if (json.getInt("status") == 5) {
                        final Intent intent = new Intent();
                        intent.putExtra("message", r_message);
                        intent.setAction("android.intent.action.MAIN");
                        intent.addCategory("android.intent.category.LAUNCHER");
                        // NEW_TASK is required because the activity is started from a Service
                        // context rather than from an activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        final ComponentName cn = new ComponentName(this, NotificationAct.class);
                        intent.setComponent(cn);
                        startActivity(intent);
                    } else if (json.getInt("status") == 7 || json.getInt("status") == 10) {


                        // The cancel path brings HomeActivity forward at once. After 100 ms on the
                        // main thread it posts a notification, clears the trip in both
                        // MainActivity.mMyStatus and the session, and then opens CanceltripAct
                        // with the server message.
                        System.out.println("Trip_cancel" + j);
                        final Intent cancel_Intent = new Intent();
                        cancel_Intent.setAction("android.intent.action.MAIN");
                        cancel_Intent.addCategory("android.intent.category.LAUNCHER");
                        cancel_Intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        final ComponentName cn = new ComponentName(getApplicationContext(), HomeActivity.class);
                        cancel_Intent.setComponent(cn);
                        startActivity(cancel_Intent);
                        mhandler.postDelayed(new Runnable() {
                            public void run() {
                                try {
                                    // If the reply has no "message", this call throws before any
                                    // reset, and none of the trip fields below are cleared.
                                    generateNotifications(LocationUpdate.this, json.getString("message"), HomeActivity.class);
                                    String cancelmsg = json.getString("message");
                                    // Setting status "F" switches onLocationChanged to keeping
                                    // only the latest point and makes DriverStatusUpdate stop
                                    // adding to the stored copy.
                                    MainActivity.mMyStatus.setStatus("F");
                                    SessionSave.saveSession("status", "F", LocationUpdate.this);
                                    MainActivity.mMyStatus.settripId("");
                                    SessionSave.saveSession("trip_id", "", LocationUpdate.this);
                                    MainActivity.mMyStatus.setOnstatus("");
                                    MainActivity.mMyStatus.setOnPassengerImage("");
                                    MainActivity.mMyStatus.setOnpassengerName("");
                                    MainActivity.mMyStatus.setOndropLocation("");
                                    MainActivity.mMyStatus.setOnpickupLatitude("");
                                    MainActivity.mMyStatus.setOnpickupLongitude("");
                                    MainActivity.mMyStatus.setOndropLatitude("");
                                    MainActivity.mMyStatus.setOndropLongitude("");
                                    MainActivity.mMyStatus.setOndriverLatitude("");
                                    MainActivity.mMyStatus.setOndriverLongitude("");

                                    Intent cancel_Intent = new Intent();
                                    Bundle bun = new Bundle();
                                    bun.putString("message", cancelmsg);
                                    cancel_Intent.putExtras(bun);
                                    cancel_Intent.setAction("android.intent.action.MAIN");
                                    cancel_Intent.addCategory("android.intent.category.LAUNCHER");
                                    cancel_Intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                    final ComponentName cn = new ComponentName(getApplicationContext(), CanceltripAct.class);
                                    cancel_Intent.setComponent(cn);
                                    startActivity(cancel_Intent);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 100);
                    } else if (json.getInt("status") == 15) {
                        // stopSelf does not end this call, so the code below still finishes every
                        // tracked activity and opens UserLoginAct with the message; onDestroy
                        // later cancels the timer and disconnects.
                        stopSelf();
                        int length = CommonData.mActivitylist.size();
                        if (length != 0) {
                            for (int i = 0; i < length; i++) {
                                CommonData.mActivitylist.get(i).finish();
                            }
                        }
                        final Intent intent = new Intent();
                        Bundle bun = new Bundle();
                        bun.putString("alert_message", json.getString("message"));
                        intent.putExtras(bun);
                        intent.setAction("android.intent.action.MAIN");
                        intent.addCategory("android.intent.category.LAUNCHER");
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        final ComponentName cn = new ComponentName(this, UserLoginAct.class);
                        intent.setComponent(cn);
                        startActivity(intent);

                    } else if (json.getInt("status") == 11) {
                        //OngoingAct
                        cancelNotify();
                        generateNotifications(LocationUpdate.this, json.getString("message"), OngoingAct.class);
                        String serverMessage = json.getString("message");

                        Intent ongoing = new Intent();
                        Bundle extras = new Bundle();
                        extras.putString("alert_message", serverMessage);
                        extras.putString("status", json.getString("status"));
                        ongoing.putExtras(extras);
                        ongoing.setAction("android.intent.action.MAIN");
                        ongoing.addCategory("android.intent.category.LAUNCHER");
                        // CLEAR_TASK together with NEW_TASK replaces the activities in the task,
                        // so OngoingAct becomes the only screen in it.
                        ongoing.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        final ComponentName cn = new ComponentName(LocationUpdate.this, OngoingAct.class);
                        ongoing.setComponent(cn);
                        getApplication().startActivity(ongoing);
                    } else if (json.getInt("status") == 16) {
                        // Stops the service, then shows the message as a notification and on
                        // CanceltripAct; this path passes status as an int extra, while the
                        // status-11 path passes a string.
                        stopSelf();
                        generateNotifications(LocationUpdate.this, json.getString("message"), CanceltripAct.class);
                        String serverMessage = json.getString("message");
                        Intent cancel = new Intent();
                        cancel.putExtra("message", serverMessage);
                        cancel.putExtra("status",json.getInt("status"));
                        cancel.setAction("android.intent.action.MAIN");
                        cancel.addCategory("android.intent.category.LAUNCHER");
                        cancel.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        final ComponentName cn = new ComponentName(this, CanceltripAct.class);
                        cancel.setComponent(cn);
                        startActivity(cancel);
                    } else if(json.getInt("status") == -4 || json.getInt("status") == -3)
                    {
                        // In "F" the buffer is reset to the current point alone. In other statuses
                        // nothing happens here, because the buffer was already emptied into the
                        // stored copy above.
                        if(SessionSave.getSession("status" , LocationUpdate.this).equalsIgnoreCase("F"))
                            sLocation = latitude + "," + longitude + "|";
                    }
                } else
                    mhandler.post(new Runnable() {
                        public void run() {
                            Toast.makeText(LocationUpdate.this, "Internet Connection Failed", Toast.LENGTH_SHORT).show();
                        }
                    });
            } else {
                // Offline: in "F" the current point is added to the buffer. In other statuses the
                // buffer keeps growing through onLocationChanged and is merged on the first tick
                // that finds the network.
                if (SessionSave.getSession("status", this).equalsIgnoreCase("F"))
                    sLocation += latitude + "," + longitude + "|";
                mhandler.post(new Runnable() {
                    public void run() {
                        Toast.makeText(LocationUpdate.this, "Internet Connection Failed", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            SessionSave.saveSession("status", SessionSave.getSession("status", this), this);

        } catch (Exception e) {
            // Any failure ends here, whether from the network, bad JSON or a missing key. The
            // stored copy written before the request remains, so those points are sent again on a
            // later tick.
            Log.i("Exception", "" + e.toString());
            System.out.println("Location_serviceFailed");
            e.printStackTrace();
            mhandler.post(new Runnable() {
                public void run() {
                    Toast.makeText(LocationUpdate.this, "Failed to update your location", Toast.LENGTH_SHORT).show();
                }
            });
        }

        return r_message;
    }

    /**
     * Cancels every notification this app has posted, not only id 1, and does nothing if
     * generateNotifications has not run yet.
     */
    public void cancelNotify() {
        if (notificationManager != null)
            notificationManager.cancelAll();
    }

    /**
     * Appends lines without separators; if reading fails partway, it returns what was read up to
     * that point.
     */
    private StringBuilder inputStreamToString(InputStream is) {
        String rLine = "";
        StringBuilder answer = new StringBuilder();
        BufferedReader rd = new BufferedReader(new InputStreamReader(is));
        try {
            while ((rLine = rd.readLine()) != null) {
                answer.append(rLine);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return answer;
    }

    /**
     * Stops future ticks and fixes, but an upload already running on a background thread can still
     * finish. super.onDestroy runs even if cleanup throws.
     */
    @Override
    public void onDestroy() {
        try {
            if (mLocationClient.isConnected())
                mLocationClient.disconnect();
            mTimer.cancel();
            Log.e("", "Location update service Stopped");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Only logs the failure; the client is connected again only by a later onStart.
        System.out.println("Location_serviceFailed");
    }

    @Override
    public void onDisconnected() {
        System.out.println("Location_serviceonDisconnected");
    }

    /**
     * Subscribes to updates and resets the counters. If the last known fix is accurate to 100 m or
     * better, it seeds the position and the buffer with that point, so the next tick has something
     * to send. A null last location throws inside the condition and lands in the catch.
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        System.out.println("Location_serviceconnected");
        try {
            if (mLocationClient.isConnected()) {
                mLocationClient.requestLocationUpdates(mLocationRequest, this);
                avoidLatLng = 0;
                tempKMVariable = 0;
                if (servicesConnected() && mLocationClient.getLastLocation().getAccuracy() <= 100) {
                    latitude = mLocationClient.getLastLocation().getLatitude();
                    longitude = mLocationClient.getLastLocation().getLongitude();
                    sLocation = latitude + "," + longitude + "|";
                } else
                    mhandler.post(new Runnable() {
                        public void run() {
                            Toast.makeText(LocationUpdate.this, "GETTING GPS FAILED", Toast.LENGTH_SHORT).show();
                        }
                    });
            }
        } catch (Exception e) {
            Log.e("", "mlocation exception" + e.getMessage());
            System.out.println("Location_serviceFailed");
        }
    }

    /**
     * Synchronized on the service, the same lock as the merge in DriverStatusUpdate. Speed is
     * converted from m/s to km/h; a fix with accuracy 200 m or worse zeroes the position, which
     * stops both recording here and geocoding after an upload.
     */
    @Override
    public synchronized void onLocationChanged(Location location) {
        try {
            if (mLocationClient.isConnected()) {
                double _speed = location.getSpeed();
                speed = roundDecimal(convertSpeed(_speed), 2);
                if (location.getAccuracy() < 200) {
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                } else {
                    latitude = 0.0;
                    longitude = 0.0;
                }

                DateFormat.getTimeInstance().format(new Date());

                if (latitude != 0.0 && longitude != 0.0) {
                    // During a trip ("A"), only a speed over 5 km/h with accuracy of 100 m or
                    // better adds a new point and measures the distance; for example, 2 m/s gives
                    // 7.2 km/h and is recorded, while 1 m/s gives 3.6 km/h and is not. Otherwise
                    // the last point is repeated, or, when there is none, an accurate fix becomes
                    // the starting point without being added.
                    if (SessionSave.getSession("status", LocationUpdate.this).equalsIgnoreCase("A")) {
                        if (connectionCheck == 0) {
                            if (speed > 5 && location.getAccuracy() <= 100) {
                                avoidLatLng = 0;
                                sLocation = sLocation + latitude + "," + longitude + "|";
                                if (lastlatitude != 0.0 && lastlongitude != 0.0)
                                    haversine(lastlatitude, lastlongitude, latitude, longitude);
                                lastlatitude = latitude;
                                lastlongitude = longitude;
                            } else if (lastlatitude != 0.0 && lastlongitude != 0.0)
                                sLocation = sLocation + lastlatitude + "," + lastlongitude + "|";
                            else if (location.getAccuracy() <= 100) {
                                lastlatitude = latitude;
                                lastlongitude = longitude;
                            }
                        } else if (location.getAccuracy() > 100)
                            connectionCheck = 1;
                        else
                            connectionCheck = 0;
                    } else {
                        // Outside a trip, the stored distance total is not touched; only the
                        // static total is zeroed, and the buffer and last point follow the current
                        // fix.
                        HTotdistanceKM = 0.0;
                        sLocation = latitude + "," + longitude + "|";
                        lastlatitude = latitude;
                        lastlongitude = longitude;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Speed conversion
    private double convertSpeed(double speed) {
        // Converts m/s to km/h by multiplying by 3600 / 1000, for example 2.5 m/s becomes 9.0
        // km/h.
        return ((3600 * speed) * 0.001);
    }

    // Decimal format
    private double roundDecimal(double value, final int decimalPlace) {
        // BigDecimal rounds the exact binary value of the double with HALF_UP, for example 3.14159
        // becomes 3.14; a value shown ending in 5 can still round down.
        BigDecimal bd = new BigDecimal(value);

        bd = bd.setScale(decimalPlace, RoundingMode.HALF_UP);
        value = bd.doubleValue();

        return value;
    }

    /**
     * Computes a = sin²(dLat/2) + cos(lat1)·cos(lat2)·sin²(dLon/2) and c = 2·asin(√a), so the
     * distance is 6372.8·c km. For example, a 0.01° change in latitude gives c ≈ 0.000174533 and
     * about 1.112 km. The float cast keeps about seven significant digits of the stored total.
     */
    public void haversine(double lat1, double lon1, double lat2, double lon2) {
        double dLat;
        double dLon;
        double toRadians;
        double toRadians2;
        dLat = Math.toRadians(lat2 - lat1);
        dLon = Math.toRadians(lon2 - lon1);
        toRadians = Math.toRadians(lat1);
        toRadians2 = Math.toRadians(lat2);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.sin(dLon / 2) * Math.sin(dLon / 2) * Math.cos(toRadians) * Math.cos(toRadians2);
        double c = 2 * Math.asin(Math.sqrt(a));
        haverdistance = Rad * c;
        float predistance = (float)haverdistance;
        SessionSave.setDistance(predistance + SessionSave.getDistance(this),LocationUpdate.this);
    }

    /**
     * Returns true only when Google Play services reports SUCCESS; every other result code gives
     * false.
     */
    private boolean servicesConnected() {
        // Check that Google Play services is available
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        // If Google Play services is available
        if (ConnectionResult.SUCCESS == resultCode) {
            return true;
        } else {
            return false;
        }
    }

    public class Gcmupdate extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // An empty buffer skips the request entirely, so points left in the stored copy by a
            // failed send wait until a new point arrives. The upload also needs non-empty Id and
            // status values.
            if (!sLocation.equalsIgnoreCase("")) {
                try {
                    if (!SessionSave.getSession("Id", LocationUpdate.this).equals("") && !SessionSave.getSession("status", LocationUpdate.this).equals(""))
                      DriverStatusUpdate(SessionSave.getSession("Id", LocationUpdate.this), SessionSave.getSession("status", LocationUpdate.this), "");

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
    }

    /**
     * Uses the same text as both title and body, with auto-cancel, ongoing and a count of 100. It
     * posts under id 1, replacing the previous notification, and plays the default notification
     * sound. The manager is kept in the static field for cancelNotify.
     */
    public void generateNotifications(Context context, String message, Class<?> cls) {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notification = new Notification(R.drawable.ic_launcher, message, System.currentTimeMillis());
        String title = message;
        Intent notificationIntent = new Intent(LocationUpdate.this, cls);


        // Request code 0 with no flags means calls that target the same activity class share one
        // PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(LocationUpdate.this, 0, notificationIntent, 0);

        Notification.Builder notifyBuilder = new Notification.Builder(context);
        notifyBuilder.setAutoCancel(true);
        notifyBuilder.setTicker("Telvetra");
        notifyBuilder.setContentTitle(title);
        notifyBuilder.setContentText(message);
        notifyBuilder.setSmallIcon(R.drawable.ic_launcher);
        notifyBuilder.setContentIntent(pendingIntent);
        notifyBuilder.setOngoing(true);
        notifyBuilder.setNumber(100);
        notifyBuilder.build();
        Notification myNotication = notifyBuilder.getNotification();

        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(Notification_ID, myNotication);
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        try {
            Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), alarmSound);
            r.play();
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Checks only the GPS provider, so a device with only network location counts as GPS off.
     */
    private boolean GPSEnabled(Context mContext) {
        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Blocking lookup with a UK locale that stores the first result's first three address lines,
     * joined by newlines, under "Driver_locations_home". An empty result throws on get(0) and is
     * caught, and a missing line comes back null and is stored as the text "null".
     */
    public void getCurrentAddress(double lat, double lon) {

        Geocoder geocoder = new Geocoder(LocationUpdate.this, Locale.UK);
        try {
            List<Address> addresses = geocoder.getFromLocation(lat, lon, 1);
            String address = addresses.get(0).getAddressLine(0);
            String address1 = addresses.get(0).getAddressLine(1);
            String city = addresses.get(0).getAddressLine(2);
            SessionSave.saveSession("Driver_locations_home", address + "\n" + address1 + "\n" + city, LocationUpdate.this);
        } catch (Exception e) {
            e.printStackTrace();
            mhandler.post(new Runnable() {
                public void run() {
                }
            });
        }
    }

    /**
     * Builds the body {"driver_id": id} and passes it to sendDropoffCompleted.
     */
    private void upDateStatus() {
        try {
            JSONObject j = new JSONObject();
            j.put("driver_id", SessionSave.getSession("Id", LocationUpdate.this));
            sendDropoffCompleted(j);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void sendDropoffCompleted(JSONObject j) {
        System.out.println("Value" + j);

        // The request goes onto the app's one Volley queue. The reply is handled on the main thread;
        // errors are ignored.
        String dropoff_Url = CommonData.BasePath + "lang=" + SessionSave.getSession("Lang", LocationUpdate.this) + "&type=driver_dropoff_location_completed";
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, dropoff_Url, j,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // getString turns a numeric 1 into "1", so both number and string
                            // forms of the status match.
                            if (response.getString("status").equals("1")) {
                                Intent ongoing = new Intent();
                                Bundle extras = new Bundle();
                                String serverMessage = response.getString("message");
                                extras.putString("alert_message", serverMessage);
                                extras.putString("status", response.getString("status"));
                                ongoing.putExtras(extras);
                                ongoing.setAction("android.intent.action.MAIN");
                                ongoing.addCategory("android.intent.category.LAUNCHER");
                                ongoing.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                final ComponentName cn = new ComponentName(LocationUpdate.this, OngoingAct.class);
                                ongoing.setComponent(cn);
                                getApplication().startActivity(ongoing);


                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        AppController.getInstance().addToRequestQueue(jsObjRequest);
    }

    /**
     * When the user removes the app's task, the service stops only if CommonData.shiftout is set;
     * otherwise it keeps tracking.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        try {
            if (CommonData.shiftout)
                stopSelf();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}

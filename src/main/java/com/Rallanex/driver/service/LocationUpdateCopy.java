/*
 * A background service that tracks the device position and regularly reports it, with the driver's
 * trip state, to a server, then acts on the server's reply. Positions come from a fused location
 * client that is built in onCreate and started in onConnected, and from a five-second timer task
 * that falls back to the last known position; both write "lat,lon|" points into the shared
 * sLocation buffer. On each tick the timer moves that buffer into the "cLoctions" session value
 * and posts it through DriverStatusUpdate. Depending on the reply status, the service opens a
 * notification screen, cancels the trip, updates distance and address, or logs the driver out.
 */
package com.Rallanex.driver.service;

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
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.StrictMode;
import android.util.Log;
import android.widget.Toast;

import com.Telvetra.driver.CanceltripAct;
import com.Telvetra.driver.HomeActivity;
import com.Telvetra.driver.MainActivity;
import com.Telvetra.driver.NotificationAct;
import com.Telvetra.driver.R;
import com.Telvetra.driver.UserLoginAct;
import com.Telvetra.driver.data.CommonData;
import com.Telvetra.driver.utils.LocationDb;
import com.Telvetra.driver.utils.NetworkStatus;
import com.Telvetra.driver.utils.SessionSave;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

@TargetApi(9)
public class LocationUpdateCopy extends Service implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {
    /**
     * Static, and written by onConnected, onLocationChanged and the timer task; the pair 0.0,0.0
     * is read by the timer task as "no fix yet".
     */
    public static double latitude = 0.0, longitude = 0.0;
    /**
     * Runs LocationUpdateTask on the timer's own background thread, not the main thread; onDestroy
     * cancels it.
     */
    private final Timer mTimer = new Timer();
    /**
     * Both generateNotification overloads post under this one id, so a newer notification replaces
     * the one already shown.
     */
    private static int Notification_ID = 1;
    /**
     * Pending points joined as "lat,lon|", e.g. "12.5,80.1|12.6,80.2|"; the timer swaps it out and
     * onLocationChanged appends to it, both under the service's lock.
     */
    private String sLocation = "";
    /**
     * The batch currently being sent, mirrored in the session under "cLoctions" so a failed send
     * can put it back.
     */
    private String cLoctions = "";
    /**
     * Timer period in milliseconds; the first tick has no delay.
     */
    int locationUpdate = 5000;
    LocationDb objLocationDb;
    private GoogleApiClient mGoogleApiClient;
    // Location update intervals in milliseconds
    private static int UPDATE_INTERVAL = 5000;
    private static int FASTEST_INTERVAL = 1000;
    /**
     * Zero means fused updates are not filtered by the distance moved.
     */
    private static float DISPLACEMENT = 0;

    /**
     * Last speed reported by the fused client, in metres per second.
     */
    float _speed;
    private static NotificationManager notificationManager;
    private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 1000;
    private Handler mhandler;
    String historyValues = "";
    int historyCount = 0;
    public ArrayList<String> wayPoint = new ArrayList<String>();
    /**
     * Last point recorded while moving on a trip (travel_status "2"); it is repeated into the
     * buffer while the driver is stationary.
     */
    private static double lastlatitude = 0.0, lastlongitude = 0.0;

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        if (mGoogleApiClient != null) mGoogleApiClient.connect();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mhandler = new Handler();
        objLocationDb = new LocationDb(this);
        mTimer.scheduleAtFixedRate(new LocationUpdateTask(), 0, locationUpdate);
        if (servicesConnected()) {
            // Building the GoogleApi client
            buildGoogleApiClient();
            // High accuracy, one update about every 5000 ms and never more often than every 1000
            // ms.
            mLocationRequest = new LocationRequest();
            mLocationRequest.setInterval(UPDATE_INTERVAL);
            mLocationRequest.setFastestInterval(FASTEST_INTERVAL);
            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            mLocationRequest.setSmallestDisplacement(DISPLACEMENT);
        }
    }

    /**
     * Creating google api client object
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API).build();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @TargetApi(11)
    private class LocationUpdateTask extends TimerTask {
        public void run() {
            System.err.println("last location" + sLocation);
            // Only when the buffer is empty and the driver is not on a trip in travel_status "2"
            // is a point made up here, so an idle driver still sends one position each tick.
            if (sLocation.toString().length() == 0 && !SessionSave.getSession("travel_status", LocationUpdateCopy.this).equals("2")) {
                if (latitude == 0.0 && longitude == 0.0) {
                    System.err.println("last location" + latitude);
                    // Falls back to the first non-null fix from an enabled provider; with none,
                    // the toast goes through mhandler because this timer thread cannot show UI.
                    final Location loc = getLastKnownLocation(true);
                    if (loc != null) {
                        System.err.println("last location......." + loc);
                        latitude = loc.getLatitude();
                        longitude = loc.getLongitude();
                        CommonData.getlatitude = latitude;
                        CommonData.getlongitude = longitude;
                        sLocation = latitude + "," + longitude + "|";
                    } else {
                        mhandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(LocationUpdateCopy.this, "GETTING GPS FAILED", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } else {
                    sLocation = latitude + "," + longitude + "|";
                }
                System.err.println("Driver_status on " + SessionSave.getSession("status", LocationUpdateCopy.this) + " trip ID" + SessionSave.getSession("trip_id", LocationUpdateCopy.this) + " Travel status " + SessionSave.getSession("travel_status", LocationUpdateCopy.this));
                if (SessionSave.getSession("trip_id", LocationUpdateCopy.this).equals("") && SessionSave.getSession("travel_status", LocationUpdateCopy.this).equals("")) {
                    SessionSave.saveSession("status", "F", LocationUpdateCopy.this);
                }
            }
            // Runs on every tick, whatever the branch above did: with neither a trip id nor a
            // travel status, the driver's status is forced to "F".
            if (SessionSave.getSession("trip_id", LocationUpdateCopy.this).equals("") && SessionSave.getSession("travel_status", LocationUpdateCopy.this).equals("")) {
                SessionSave.saveSession("status", "F", LocationUpdateCopy.this);
                Log.e("Driver_status else ", SessionSave.getSession("status", LocationUpdateCopy.this));
            }
            // The batch is stashed in the session and the buffer cleared before sending. Every
            // failure path puts the stashed batch back in front of sLocation, so points are resent
            // on a later tick.
            // The lock, which onLocationChanged also holds, keeps a fix that arrives meanwhile
            // from being cleared unsent.
            synchronized (LocationUpdateCopy.this) {
                cLoctions = sLocation;
                SessionSave.saveSession("cLoctions", cLoctions, LocationUpdateCopy.this);
                sLocation = "";
            }
            // With no network there is no request; the stored batch is put back into the buffer so
            // the next tick sends it.
            if (NetworkStatus.isOnline(LocationUpdateCopy.this)) {
                DriverStatusUpdate();
            } else
                sLocation = sLocation + SessionSave.getSession("cLoctions", LocationUpdateCopy.this);
        }
    }

    /**
     * Sends the same report off the main thread, then refreshes the stored address on the main
     * thread after it finishes.
     */
    public class Gcmupdate extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            DriverStatusUpdate();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            super.onPostExecute(result);
            getCurrentAddress(CommonData.getlatitude, CommonData.getlongitude);
        }
    }

    public class MyBinder extends Binder {
        public LocationUpdateCopy getService() {
            return LocationUpdateCopy.this;
        }
    }

    /**
     * Posts the stashed batch from the session, with driver id, trip id, status, travel status and
     * km_calc, as a JSON body to BasePath with type=driver_location_history. It then parses the
     * reply and branches on its integer "status". Only status 1 clears the stored batch. An
     * unrecognised status and every caught exception prepend the batch back onto sLocation. It
     * returns the raw reply text, or "" when the request failed before a reply was read.
     */
    public String DriverStatusUpdate() {
        HttpClient httpclient;
        String r_message = "";
        try {
            // Allows network I/O on whatever thread calls this, so a strict-mode policy on that
            // thread does not reject the request.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            httpclient = new DefaultHttpClient();
            String history_Url;
            // appending LangCode with URL
            history_Url = CommonData.BasePath + "lang=" + SessionSave.getSession("Lang", LocationUpdateCopy.this) + "&type=driver_location_history";
            System.out.println("location url:" + history_Url);
            HttpPost httppost = new HttpPost(history_Url);
            JSONObject j = new JSONObject();
            j.put("driver_id", SessionSave.getSession("Id", LocationUpdateCopy.this));
            j.put("trip_id", SessionSave.getSession("trip_id", LocationUpdateCopy.this));
            // Removes any literal "null" text from the batch, e.g. "null12.5,80.1|" becomes
            // "12.5,80.1|".
            j.put("locations", SessionSave.getSession("cLoctions", LocationUpdateCopy.this).replace("null", ""));
            j.put("status", SessionSave.getSession("status", LocationUpdateCopy.this));
            j.put("travel_status", SessionSave.getSession("travel_status", LocationUpdateCopy.this));
            j.put("device_token", "");
            j.put("above_min_km", CommonData.km_calc+"");
            System.out.println("DriverStatusUpdate.....");
            Log.w("Driver service response", j + "");
            StringEntity se = new StringEntity(j.toString());
            // set httpPost Entity
            httppost.setEntity(se);
            // Set some headers to inform server about the type of the
            // content
            httppost.setHeader("Content-type", "application/x-www-form-urlencoded;charset=UTF-8");
            //send url
            HttpResponse response = httpclient.execute(httppost);
            InputStream in = response.getEntity().getContent(); //Get the data in the entity
            r_message = inputStreamToString(in).toString();
            JSONObject json = new JSONObject(r_message);
            Log.e("Driver service response", json + "");
            // Status 5 opens NotificationAct with the whole reply as its "message" extra; NEW_TASK
            // is needed because a service has no task to start an activity in.
            if (json.getInt("status") == 5) {
                Intent intent = new Intent();
                intent.putExtra("message", r_message);
                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                ComponentName cn = new ComponentName(LocationUpdateCopy.this, NotificationAct.class);
                intent.setComponent(cn);
                startActivity(intent);
            } else if (json.getInt("status") == 7 || json.getInt("status") == 10) {
                generateNotification(this, json.getString("message"), HomeActivity.class);
                final String cancelmsg = json.getString("message");
                MainActivity.mMyStatus.setStatus("F");
                SessionSave.saveSession("status", "F", LocationUpdateCopy.this);
                MainActivity.mMyStatus.settripId("");
                SessionSave.saveSession("trip_id", "", LocationUpdateCopy.this);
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
                Intent cancelIntent = new Intent();
                Bundle bun = new Bundle();
                bun.putString("message", cancelmsg);
                cancelIntent.putExtras(bun);
                cancelIntent.setAction(Intent.ACTION_MAIN);
                cancelIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                cancelIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                ComponentName cn = new ComponentName(LocationUpdateCopy.this, CanceltripAct.class);
                cancelIntent.setComponent(cn);
                startActivity(cancelIntent);
            } else if (json.getInt("status") == 1) {
                cLoctions = "";
                SessionSave.saveSession("cLoctions", cLoctions, LocationUpdateCopy.this);
                if (SessionSave.getSession("status", LocationUpdateCopy.this).equals("A")) {
                    CommonData.travel_km = json.getDouble("distance");
                } else {
                    CommonData.travel_km = 0;
                }
                getCurrentAddress(CommonData.getlatitude, CommonData.getlongitude);
            } else if (json.getInt("status") == 15) {
                System.out.println("logout" + json);
                stopSelf();
                int length = CommonData.mActivitylist.size();
                if (length != 0) {
                    for (int i = 0; i < length; i++) {
                        CommonData.mActivitylist.get(i).finish();
                    }
                }
                Intent intent = new Intent();
                Bundle bun = new Bundle();
                bun.putString("alert_message", json.getString("message"));
                intent.putExtras(bun);
                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                ComponentName cn = new ComponentName(LocationUpdateCopy.this, UserLoginAct.class);
                intent.setComponent(cn);
                startActivity(intent);
            } else {
                sLocation = SessionSave.getSession("cLoctions", LocationUpdateCopy.this) + sLocation;
            }
            SessionSave.saveSession("status", SessionSave.getSession("status", LocationUpdateCopy.this), LocationUpdateCopy.this);
        } catch (MalformedURLException ex) {
            sLocation = SessionSave.getSession("cLoctions", LocationUpdateCopy.this) + sLocation;
            Log.i("MalformedURLException", ex.toString() + "");
        } catch (SocketTimeoutException e) {
            sLocation = SessionSave.getSession("cLoctions", LocationUpdateCopy.this) + sLocation;
            Log.i("SocketTimeoutException", e.toString() + "");
        } catch (ClientProtocolException e) {
            sLocation = SessionSave.getSession("cLoctions", LocationUpdateCopy.this) + sLocation;
            Log.i("ClientProtocolException", e.toString() + "");
        } catch (IOException e) {
            sLocation = SessionSave.getSession("cLoctions", LocationUpdateCopy.this) + sLocation;
        } catch (Exception e) {
            sLocation = SessionSave.getSession("cLoctions", LocationUpdateCopy.this) + sLocation;
            e.printStackTrace();
            CommonData.travel_km = 0;
        }
        return r_message;
    }

    /**
     * Joins the lines without their line breaks; a read error is printed and whatever was read so
     * far is returned.
     */
    private StringBuilder inputStreamToString(InputStream is) {
        StringBuilder answer = new StringBuilder();
        // Read response until the end
        BufferedReader rd = new BufferedReader(new InputStreamReader(is));
        String rLine = "";
        try {
            while ((rLine = rd.readLine()) != null) {
                answer.append(rLine);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Return full string
        return answer;
    }

    /**
     * Starting location updates
     */
    protected void startLocationUpdates() {
        // Needs a connected client and a non-null mLocationRequest, which is why onConnected calls
        // it. Any exception is printed and the service continues on the timer's fallback alone.
        try {
            LocationServices.FusedLocationApi.requestLocationUpdates(
                    mGoogleApiClient, mLocationRequest, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stopping location updates
     */
    protected void stopLocationUpdates() {
        // Removing updates needs a connected client, so nothing is done before a connection or
        // after a disconnect.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected())
            LocationServices.FusedLocationApi.removeLocationUpdates(
                    mGoogleApiClient, this);
    }

    @Override
    public void onDestroy() {
        // Updates are removed before disconnecting, while the client can still accept the call,
        // and the timer is cancelled so no further reports are sent.
        stopLocationUpdates();
        if (mGoogleApiClient != null)
            mGoogleApiClient.disconnect();
        mTimer.cancel();
        super.onDestroy();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Reconnects at once; onConnected will request updates again.
        mGoogleApiClient.connect();
    }

    // Looks up the address of the given position and stores it in the session
    public void getCurrentAddress(double lat, double lon) {
        // Saves the first three address lines, joined by newlines, under "Driver_locations_home".
        Geocoder geocoder = new Geocoder(this, Locale.UK);
        try {
            // An empty result makes get(0) throw; this lands in the catch and shows the same toast
            // as a failed fix.
            List<Address> addresses = geocoder.getFromLocation(lat, lon, 1);
            String address = addresses.get(0).getAddressLine(0);
            String city = addresses.get(0).getAddressLine(1);
            String country = addresses.get(0).getAddressLine(2);
            SessionSave.saveSession("Driver_locations_home", address + "\n" + city + "\n" + country, LocationUpdateCopy.this);
        } catch (Exception e) {
            e.printStackTrace();
            mhandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(LocationUpdateCopy.this, "GETTING GPS FAILED", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        try {
            // Once connected with google api, get the location
            startLocationUpdates();
            mLastLocation = LocationServices.FusedLocationApi
                    .getLastLocation(mGoogleApiClient);
            if (mLastLocation != null) {
                latitude = mLastLocation.getLatitude();
                longitude = mLastLocation.getLongitude();
                CommonData.getlatitude = latitude;
                CommonData.getlongitude = longitude;
            } else {
                mhandler.post(new Runnable() {
                    @Override
                    public void run() {
                        final Location loc = getLastKnownLocation(true);
                        if (loc != null) {
                            latitude = loc.getLatitude();
                            longitude = loc.getLongitude();
                            CommonData.getlatitude = latitude;
                            CommonData.getlongitude = longitude;
                        } else
                            Toast.makeText(LocationUpdateCopy.this, "GETTING GPS FAILED", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public synchronized void onLocationChanged(Location location) {
        System.err.println("location changed......" + location);
        if (location != null) {
            CommonData.getlatitude = location.getLatitude();
            CommonData.getlongitude = location.getLongitude();
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            _speed = location.getSpeed();
            CommonData.currentspeed = String.valueOf(roundDecimal(convertSpeed(_speed), 2));
            System.out.println("currentspeed" + CommonData.currentspeed);
            if (SessionSave.getSession("travel_status", LocationUpdateCopy.this).equals("2") && (_speed > 0)) {
                SessionSave.saveSession("loc_currentspeed", CommonData.currentspeed, LocationUpdateCopy.this);
                sLocation = sLocation + String.valueOf(latitude) + "," + String.valueOf(longitude) + "|";
                lastlatitude = latitude;
                lastlongitude = longitude;
            } else if (!SessionSave.getSession("travel_status", LocationUpdateCopy.this).equals("2")) {
                sLocation = String.valueOf(latitude) + "," + String.valueOf(longitude) + "|";
            } else {
                // On a trip but stationary, the last moving point is repeated instead of the
                // current fix. It is seeded first when lastlongitude is still 0.0.
                if ((lastlongitude == 0.0 && lastlongitude == 0.0)) {
                    lastlatitude = latitude;
                    lastlongitude = longitude;
                } else
                    sLocation = sLocation + String.valueOf(lastlatitude) + "," + String.valueOf(lastlongitude) + "|";
            }
        } else {
            // A null fix reports the speed as "0" and leaves the position and buffer unchanged.
            CommonData.currentspeed = "0";
        }
    }

    /**
     * True only when Play services report SUCCESS; any other result leaves the client unbuilt.
     */
    private boolean servicesConnected() {
        int resultCode = GooglePlayServicesUtil
                .isGooglePlayServicesAvailable(this);
        return resultCode == ConnectionResult.SUCCESS;
    }

    private Location mLastLocation;
    private LocationRequest mLocationRequest;

    /**
     * Posts an auto-cancelling notification with no tap action and plays the default notification
     * sound. A null Ringtone is absorbed by the NullPointerException catch.
     */
    public void generateNotification(Context context, String message) {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        @SuppressWarnings("deprecation")
        Notification notification = new Notification(R.drawable.app_icon, message, System.currentTimeMillis());
        String title = context.getString(R.string.app_name);
        notification.setLatestEventInfo(context, title, message, null);
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(Notification_ID, notification);
        // Play the default notification sound
        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        try {
            Ringtone r = RingtoneManager.getRingtone(this, notificationSound);
            r.play();
        } catch (NullPointerException e) {
        }
    }

    /**
     * Same as the overload above, but tapping the notification opens cls through a PendingIntent
     * with request code 0.
     */
    public void generateNotification(Context context, String message, Class<?> cls) {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        @SuppressWarnings("deprecation")
        Notification notification = new Notification(R.drawable.app_icon, message, System.currentTimeMillis());
        String title = context.getString(R.string.app_name);
        Intent notificationIntent = new Intent(this, cls);
        PendingIntent intent = PendingIntent.getActivity(this, 0,
                notificationIntent, 0);
        notification.setLatestEventInfo(context, title, message, intent);
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(Notification_ID, notification);
        // Play the default notification sound
        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        try {
            Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notificationSound);
            r.play();
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Metres per second to kilometres per hour: multiply by 3600 seconds and divide by 1000
     * metres, e.g. 10 m/s gives 36.0.
     */
    private double convertSpeed(double speed) {
        return ((3600 * speed) * .001);
    }

    /**
     * Rounds half up through BigDecimal, e.g. 18.456 with two places gives 18.46.
     */
    private double roundDecimal(double value, final int decimalPlace) {
        BigDecimal bd = new BigDecimal(value);
        bd = bd.setScale(decimalPlace, BigDecimal.ROUND_HALF_UP);
        value = bd.doubleValue();
        return value;
    }

    @SuppressLint("SdCardPath")
    public void write(String tripid, String locations) {
        try {
            String fpath = "/sdcard/trip_" + tripid + ".txt";
            File file = new File(fpath);
            // If file does not exist, then create it
            if (!file.exists()) {
                file.createNewFile();
            }
            FileWriter fw = new FileWriter(file.getAbsoluteFile(), true);
            BufferedWriter bw = new BufferedWriter(fw);
            bw.append(locations);
            bw.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first non-null fix in the order the providers are listed, which need not be the
     * newest; returns null when no provider has one.
     */
    private Location getLastKnownLocation(boolean enabledProvidersOnly) {
        LocationManager manager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = manager.getProviders(enabledProvidersOnly);
        for (String provider : providers) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null)
                return location;
        }
        return null;
    }
}

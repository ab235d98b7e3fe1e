/*
 * Tests the LocationUpdate service, and LocationUpdateCopy, under Robolectric against
 * StandInServer. setUp saves driver 2 on trip 201 in the session and grants fine location; start()
 * creates the service, fix() feeds GPS fixes five seconds apart through the shadow
 * LocationManager, and tests call DriverStatusUpdate directly to send a batch at a chosen moment.
 * Server replies are changed by restarting the server with an edited seed, and opened() builds the
 * screen the service then starts so its dialogs can be read. tearDown destroys the last service
 * started and stops the server.
 */
package com.Telvetra.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import com.Rallanex.driver.service.LocationUpdateCopy;
import com.Telvetra.driver.data.CommonData;
import com.Telvetra.driver.service.LocationUpdate;
import com.Telvetra.driver.service.NonActivity;
import com.Telvetra.driver.utils.SessionSave;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LocationUpdateTest {

    private StandInServer server;
    /**
     * The last service started, kept so tearDown can destroy it.
     */
    private ServiceController<? extends Service> controller;
    private final Context context = RuntimeEnvironment.getApplication();
    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() throws Exception {
        server = Host.server(Host.seed());
        // Driver 2 is on trip 201 (status "A", travel status "2").
        SessionSave.saveSession("Id", "2", context);
        SessionSave.saveSession("trip_id", "201", context);
        SessionSave.saveSession("status", "A", context);
        SessionSave.saveSession("travel_status", "2", context);
        // travel_km is a shared static that the service adds to, so it is zeroed so each test's
        // expected distances start from nothing.
        CommonData.travel_km = 0;
        // The driver has let the app use the location.
        app.grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void tearDown() {
        if (controller != null)
            controller.destroy();
        server.stop();
    }

    /** Starts a service as the app does (LocationUpdate through NonActivity) and as Android then does. */
    private <T extends Service> T start(Class<T> cls) {
        Intent intent = new Intent(context, cls);
        if (cls == LocationUpdate.class) {
            // NonActivity queues the intent the app builds for the service; that intent is taken
            // back off the queue so the service starts with exactly what the app would give it.
            new NonActivity().startServicefromNonActivity(context);
            intent = app.getNextStartedService();
        }
        // create and then onStartCommand with flags 0 and start id 1, the calls Android makes for
        // a started service.
        ServiceController<T> started = Robolectric.buildService(cls, intent).create().startCommand(0, 1);
        controller = started;
        return started.get();
    }

    /** A GPS fix, five seconds after the last: the service asks for one every five seconds. */
    private void fix(double lat, double lng, float speed, float accuracy) {
        // Idling five seconds first lets the service's five-second request interval pass, so each
        // fix arrives as a new one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setSpeed(speed);
        location.setAccuracy(accuracy);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        // Runs the main looper so the simulated fix reaches the service's listener before the
        // caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void online(boolean on) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // On means a connected Wi-Fi network; off leaves no active network at all.
        shadowOf(manager).setActiveNetworkInfo(on ? org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true) : null);
    }

    /** Restarts the stand-in with trip 201 (or, for "driver", driver 2) changed. */
    private void serverWith(String what, String field, Object value) throws Exception {
        server.stop();
        JSONObject seed = Host.seed();
        (what.equals("driver") ? seed.getJSONArray("drivers").getJSONObject(1) : seed.getJSONArray("trips").getJSONObject(5)).put(field, value);
        // The server reads its seed only when built, hence the restart; Host.server also points
        // CommonData.BasePath at the new port.
        server = Host.server(seed);
    }

    /** Builds the activity the service last asked for and returns what it shows. */
    private String opened(Class<? extends Activity> expected) throws Exception {
        // The service may start a screen only once its reply is in, so the test waits in real time
        // for a started activity before taking it off the queue.
        Host.runUntil(() -> app.peekNextStartedActivity() != null);
        Intent intent = app.getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // Builds and resumes the screen with the service's intent so its dialogs can be read.
        Robolectric.buildActivity(expected, intent).setup();
        return Host.dialogTexts();
    }

    /** The device's geocoder, which knows one address. */
    @Implements(Geocoder.class)
    public static class GeocoderWithAnAddress {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.UK);
            address.setAddressLine(0, "Sultanahmet Square");
            address.setAddressLine(1, "Fatih");
            address.setAddressLine(2, "Istanbul");
            return Collections.singletonList(address);
        }
    }

    @Test
    @Config(shadows = GeocoderWithAnAddress.class)
    public void tracksATripSendsItOnTheTimerAndShowsTheAddress() throws Exception {
        start(LocationUpdate.class);
        fix(41.0000, 29.0000, 10, 10);
        fix(41.0010, 29.0000, 10, 10);
        // The address is saved after the fixes, so the test waits until it appears.
        Host.runUntil(() -> !SessionSave.getSession("Driver_locations_home", context).isEmpty());
        // The two fixes differ by 0.001 degree of latitude, about 0.1112 km, checked to three
        // decimals in travel_km and to four in the session distance.
        assertEquals(0.111, CommonData.travel_km, 0.001);
        assertEquals(0.1112, SessionSave.getDistance(context), 0.0001);
        assertEquals("Sultanahmet Square\nFatih\nIstanbul", SessionSave.getSession("Driver_locations_home", context));

        // HomeActivity reads the saved address, so a screen built now shows it within four
        // seconds.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals("Sultanahmet Square\nFatih\nIstanbul", ((TextView) home.findViewById(R.id.currentlocation)).getText().toString());
    }

    @Test
    public void movementFiltersAndTheBufferPerStatus() throws Exception {
        // An unknown driver gets -3, which leaves the sent batch in the session to be read.
        SessionSave.saveSession("Id", "99", context);
        LocationUpdate service = start(LocationUpdate.class);
        fix(41.0000, 29.0000, 1, 10);    // too slow: only remembered as the last point
        fix(41.0010, 29.0000, 10, 10);   // moving: sent, and its distance counted
        fix(41.0020, 29.0000, 10, 150);  // too inaccurate to count: the last point repeats
        fix(41.0030, 29.0000, 10, 250);  // no usable fix
        service.DriverStatusUpdate("99", "A", "");
        // The moving fix at 41.001 is stored once and again for the 150 m fix; the slow first fix
        // and the 250 m fix add nothing, and only the moving fix adds distance.
        assertEquals("41.001,29.0|41.001,29.0|", SessionSave.getSession("Driver_locations", context));
        assertEquals(0.1112, SessionSave.getDistance(context), 0.0001);
        // That batch was not taken, so it goes out again in front of the next point.
        fix(41.0040, 29.0000, 10, 10);
        service.DriverStatusUpdate("99", "A", "");
        // 41.004 is appended behind the two points that were not taken.
        assertEquals("41.001,29.0|41.001,29.0|41.004,29.0|", SessionSave.getSession("Driver_locations", context));

        // Free: the buffer holds the latest point, and offline ticks add to it until the next send.
        SessionSave.saveSession("status", "F", context);
        fix(41.0050, 29.0000, 0, 10);
        online(false);
        service.DriverStatusUpdate("99", "F", "");
        online(true);
        service.DriverStatusUpdate("99", "F", "");
        // While free, the speed-0 fix at 41.005 is the buffer's point; the offline call adds a
        // second copy, and both are there after the online call.
        assertEquals("41.005,29.0|41.005,29.0|", SessionSave.getSession("Driver_locations", context));
    }

    @Test
    public void serverCodesOpenTheirScreens() throws Exception {
        // No fix: the timer has nothing to send, so only these calls reach the stand-in.
        LocationUpdate service = start(LocationUpdate.class);
        // Each case edits trip 201 in the seed and then sends a status update as driver 2 with
        // status A.
        serverWith("trip", "status", "offered");
        service.DriverStatusUpdate("2", "A", "");
        assertTrue(opened(NotificationAct.class).contains("New trip request"));

        serverWith("trip", "status", "assigned");
        service.DriverStatusUpdate("2", "A", "");
        assertTrue(opened(OngoingAct.class).contains("assigned you a trip"));

        serverWith("trip", "cancelled_by", "passenger");
        service.DriverStatusUpdate("2", "A", "");
        // A passenger cancellation starts HomeActivity before the cancel screen, so the home
        // intent is taken off the queue before opened() reads the next one.
        assertEquals(HomeActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
        assertTrue(opened(CanceltripAct.class).contains("passenger cancelled"));
        assertEquals("", SessionSave.getSession("trip_id", context));
        assertEquals("F", SessionSave.getSession("status", context));
        // A notification is posted for the cancellation as well.
        assertTrue(shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).size() > 0);

        // The passenger cancellation cleared the trip id, so it is saved again for the dispatcher
        // case.
        SessionSave.saveSession("trip_id", "201", context);
        serverWith("trip", "cancelled_by", "dispatcher");
        service.DriverStatusUpdate("2", "A", "");
        assertTrue(opened(CanceltripAct.class).contains("dispatcher cancelled"));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void loggedOutElsewhereFinishesScreensAndOpensLogin() throws Exception {
        LocationUpdate service = start(LocationUpdate.class);
        Activity open = Robolectric.buildActivity(JobsAct.class).setup().get();
        // Screens are tracked in CommonData.mActivitylist, and the logged-out reply must finish
        // the ones listed there.
        CommonData.mActivitylist.add(open);
        serverWith("driver", "logged_in_elsewhere", true);
        service.DriverStatusUpdate("2", "A", "");
        assertTrue(open.isFinishing());
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(opened(UserLoginAct.class).contains("logged in on another device"));
    }

    @Test
    public void reachingTheDropPointCompletesTheDropOff() throws Exception {
        LocationUpdate service = start(LocationUpdate.class);
        // The test expects this fix to fall on trip 201's drop point in the seed, so the next
        // update completes the drop-off.
        fix(41.0089, 28.9800, 10, 10);
        service.DriverStatusUpdate("2", "A", "");
        assertTrue(opened(OngoingAct.class).contains("Passenger dropped off"));
    }

    @Test
    public void taskRemovedStopsOnlyWhenTheShiftIsOut() {
        LocationUpdate service = start(LocationUpdate.class);
        // CommonData.shiftout is read when the task is removed: false keeps the service running,
        // true makes it stop itself.
        CommonData.shiftout = false;
        service.onTaskRemoved(new Intent());
        assertEquals(false, shadowOf(service).isStoppedBySelf());
        CommonData.shiftout = true;
        service.onTaskRemoved(new Intent());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void olderCopyTracksThroughTheFusedApiAndSendsOnItsTimer() throws Exception {
        start(LocationUpdateCopy.class);
        fix(41.0000, 29.0000, 10, 10);
        fix(41.0010, 29.0000, 10, 10);
        // travel_km is waited for in real time rather than read at once, then checked against the
        // same 0.001 degree step as in the LocationUpdate test.
        Host.runUntil(() -> CommonData.travel_km > 0);
        assertEquals(0.111, CommonData.travel_km, 0.001);
    }

    @Test
    public void olderCopyActsOnTheServerCodes() throws Exception {
        LocationUpdateCopy service = start(LocationUpdateCopy.class);
        serverWith("trip", "status", "offered");
        // As with LocationUpdate, each seed change is followed by a direct update, and the three
        // replies open the notification, cancel and login screens in turn.
        service.DriverStatusUpdate();
        assertTrue(opened(NotificationAct.class).contains("New trip request"));

        serverWith("trip", "cancelled_by", "passenger");
        service.DriverStatusUpdate();
        assertTrue(opened(CanceltripAct.class).contains("passenger cancelled"));
        assertEquals("", SessionSave.getSession("trip_id", context));

        serverWith("driver", "logged_in_elsewhere", true);
        service.DriverStatusUpdate();
        assertTrue(opened(UserLoginAct.class).contains("logged in on another device"));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}

/*
 * Drives HomeActivity under Robolectric against StandInServer: setUp starts the server from the
 * seed and saves driver 1's session as a login would, and tearDown stops it. Most tests launch the
 * screen from the launcher intent, wait in real time with Host.runUntil for the statistics reply,
 * then read labels, dialog texts, the shift checkbox and the queues of started services or
 * activities. Those queues are drained as they are read, so each check sees only what was started
 * since the previous read.
 */
package com.Telvetra.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.Telvetra.driver.service.LocationUpdate;
import com.Telvetra.driver.service.NotificationService;
import com.Telvetra.driver.utils.SessionSave;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private StandInServer server;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = Host.server(Host.seed());
        Host.login(context, "1", server.port());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds HomeActivity from the package's launcher intent and runs it through create, start and
     * resume, as opening the app would.
     */
    private HomeActivity launch() {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return (HomeActivity) Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
    }

    /**
     * Empties Robolectric's queue of started services and returns their class names in start
     * order; a second call returns only services started after the first.
     */
    private List<String> startedServices() {
        List<String> names = new ArrayList<>();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        for (Intent i; (i = app.getNextStartedService()) != null; )
            names.add(i.getComponent().getClassName());
        return names;
    }

    @Test
    public void launcherShowsLabelsAndStartsServices() {
        HomeActivity home = launch();
        String texts = Host.texts(home.getWindow().getDecorView());
        assertTrue(texts, texts.contains("Track trip") && texts.contains("Completed") && texts.contains("Total earnings"));
        List<String> started = startedServices();
        assertTrue(started.toString(), started.contains(LocationUpdate.class.getName()));
        assertTrue(started.toString(), started.contains(NotificationService.class.getName()));
    }

    /**
     * The statistics reply counts as handled once the completed-trips label has text, no dialog is
     * up and a shift status is saved; runUntil gives up after ten seconds without failing, so
     * callers still assert what they need.
     */
    private HomeActivity launchAndLoad() throws Exception {
        HomeActivity home = launch();
        TextView completed = home.findViewById(R.id.txtjobs);
        Host.runUntil(() -> completed.getText().length() > 0 && Host.dialogTexts().isEmpty()
                && SessionSave.getSession("shift_status", context).length() > 0);
        return home;
    }

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void cachedStatisticsShowAtOnce() throws Exception {
        // The cache is the only source here because the server is stopped before launch;
        // today_earnings 2 shows as "$ 2.00" with the "$" currency that setUp's login saved.
        SessionSave.saveSession("driver_statistics", new JSONObject().put("completed_trip", "9").put("total_earnings", "5")
                .put("overall_rejected_trips", "0").put("time_driven", "0:10").put("cancelled_trips", "4")
                .put("today_earnings", "2").put("total_trip", "13").toString(), context);
        server.stop();
        HomeActivity home = launch();
        assertEquals("9", text(home, R.id.txtjobs));
        assertEquals("4", text(home, R.id.txtcancelled));
        assertEquals("$ 2.00", text(home, R.id.totalearnings));
    }

    @Test
    public void statisticsFromTheServerSetLabelsAndShift() throws Exception {
        // Since driver 7 logged in, the server has recorded one more completed trip today (10.00)
        // and one more cancelled trip; the cache still holds the statistics of login time.
        JSONObject seed = Host.seed();
        // Driver 7 is on shift IN, so the reply should check the shift box and save IN.
        seed.getJSONArray("drivers").put(new JSONObject().put("id", "7").put("name", "Lena Vogt").put("shift_status", "IN"));
        // Each row is status, days ago, fare and minutes for one of driver 7's trips, whose ids
        // become 700 to 707.
        String[][] trips = {{"completed", "0", "30", "40"}, {"completed", "0", "20", "30"}, {"completed", "3", "50", "40"},
                {"completed", "0", "10", "10"}, {"rejected", "1", "0", "0"}, {"rejected", "2", "0", "0"},
                {"cancelled", "4", "0", "0"}, {"cancelled", "0", "0", "0"}};
        for (int i = 0; i < trips.length; i++)
            seed.getJSONArray("trips").put(new JSONObject().put("trip_id", "70" + i).put("driver_id", "7").put("status", trips[i][0])
                    .put("days_ago", Integer.parseInt(trips[i][1])).put("fare", Double.parseDouble(trips[i][2]))
                    .put("minutes", Integer.parseInt(trips[i][3])).put("payment", "cash"));
        // The server reads its seed only when built, so it is restarted with the extended seed
        // before logging in as driver 7.
        server.stop();
        server = Host.server(seed);
        Host.login(context, "7", server.port());
        // Overwrites the cache that the login just saved with older figures, so the labels below
        // can only match if they come from the server's reply.
        SessionSave.saveSession("driver_statistics", new JSONObject().put("completed_trip", "3").put("total_earnings", "100.00")
                .put("overall_rejected_trips", "2").put("time_driven", "1:50").put("cancelled_trips", "1")
                .put("today_earnings", "50.00").put("total_trip", "6").toString(), context);
        HomeActivity home = launch();
        Host.runUntil(() -> SessionSave.getSession("shift_status", context).equals("IN"));
        // From the eight rows: completed 4 (days 0, 0, 3, 0), rejected 2, cancelled 2, total 8;
        // minutes 40+30+40+10 = 120 give 2:00; today's completed fares 30+20+10 = 60 and all
        // completed fares 30+20+50+10 = 110.
        assertEquals("4", text(home, R.id.txtjobs));
        assertEquals("2", text(home, R.id.txtrejected));
        assertEquals("2", text(home, R.id.txtcancelled));
        assertEquals("8", text(home, R.id.txttottrip));
        assertEquals("2:00", text(home, R.id.txttimedriven));
        assertEquals("$ 60.00", text(home, R.id.totalearnings));
        assertEquals("$ 110.00", text(home, R.id.txttotearning));
        assertTrue(((CheckBox) home.findViewById(R.id.chkshift)).isChecked());
        // Initialize starts it, then the reply starts it through NonActivity for a shift that is in.
        assertEquals(3, startedServices().stream().filter(LocationUpdate.class.getName()::equals).count());
    }

    @Test
    public void statisticsOfAnUnknownDriverShowTheServersMessage() throws Exception {
        // No driver 99 is in the seed, so the statistics reply carries the server's error message,
        // which the screen must show in a dialog.
        SessionSave.saveSession("Id", "99", context);
        launch();
        Host.runUntil(() -> !Host.dialogTexts().isEmpty());
        assertTrue(Host.dialogTexts(), Host.dialogTexts().contains("Driver not found"));
    }

    /**
     * A shift click must disable the checkbox until the reply arrives and enable it again
     * afterwards; the last assertion fails if no reply came within runUntil's ten seconds.
     */
    private void clickShift(HomeActivity home) throws Exception {
        CheckBox shift = home.findViewById(R.id.chkshift);
        shift.performClick();
        assertEquals(false, shift.isClickable());
        Host.runUntil(shift::isClickable);
        assertTrue(shift.isClickable());
    }

    @Test
    public void shiftSwitchGoesInThenOut() throws Exception {
        HomeActivity home = launchAndLoad();
        // Driver 1 is off shift: the reply starts no location service after settingValues stopped it.
        assertEquals(1, startedServices().stream().filter(LocationUpdate.class.getName()::equals).count());
        CheckBox shift = home.findViewById(R.id.chkshift);
        clickShift(home);
        assertTrue(shift.isChecked());
        assertEquals("IN", SessionSave.getSession("shift_status", context));
        // The ON label follows the new shift state once the reply is in.
        assertEquals("ON", text(home, R.id.ontxt));
        assertTrue(Host.dialogTexts().contains("Shift started"));
        clickShift(home);
        assertEquals(false, shift.isChecked());
        assertEquals("OUT", SessionSave.getSession("shift_status", context));
        // The earlier "Shift started" dialog may still be showing, so the check only requires the
        // new message to be among the texts.
        assertTrue(Host.dialogTexts().contains("Shift ended"));
    }

    @Test
    public void shiftSwitchKeepsOnDuringATripAndKeepsTheAskedStateOnOtherReplies() throws Exception {
        // Driver 2 is on shift and on a trip in the seed, so the box starts checked.
        Host.login(context, "2", server.port());
        HomeActivity home = launchAndLoad();
        CheckBox shift = home.findViewById(R.id.chkshift);
        assertTrue(shift.isChecked());
        clickShift(home);
        // Going off shift is refused during a trip: the box stays checked and the server's message
        // is shown.
        assertTrue(shift.isChecked());
        assertTrue(Host.dialogTexts().contains("Finish the trip"));

        // With an unknown id the reply is a different error, and the box keeps the unchecked state
        // the click asked for.
        SessionSave.saveSession("Id", "99", context);
        clickShift(home);
        assertEquals(false, shift.isChecked());
        assertTrue(Host.dialogTexts().contains("Invalid driver"));
    }

    @Test
    public void shiftSwitchOfflineShowsTheNoConnectionAlert() throws Exception {
        HomeActivity home = launchAndLoad();
        // Clearing the active network makes the app see no connection, so no request goes out.
        shadowOf((android.net.ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        CheckBox shift = home.findViewById(R.id.chkshift);
        shift.performClick();
        // With no request the box is never disabled, and it keeps the checked state the click gave
        // driver 1, who started off shift.
        assertTrue(shift.isClickable());
        assertTrue(shift.isChecked());
        assertTrue(Host.dialogTexts().contains(context.getString(R.string.check_net_connection)));
    }

    @Test
    public void linksOpenTheirScreens() throws Exception {
        HomeActivity home = launchAndLoad();
        // Each pair is a link view and the string resource expected as the opened screen's header;
        // 0 marks the settlement link, whose header is compared with a literal.
        int[][] links = {{R.id.txttracktrip, R.string.title_status}, {R.id.txtprofile, R.string.profile},
                {R.id.txtmyjob, R.string.my_jobs}, {R.id.settlement, 0}};
        for (int[] link : links) {
            home.findViewById(link[0]).performClick();
            // openStarted takes the next started intent off the queue, so each click is matched to
            // the screen it opened.
            Activity opened = Host.openStarted(home);
            String header = link[1] == 0 ? "Settlement History" : context.getString(link[1]);
            assertEquals(header, text(opened, R.id.headerTxt));
        }
        // With a trip id in the session, the same track-trip link opens the ongoing-trip screen
        // instead of the status screen.
        SessionSave.saveSession("trip_id", "201", context);
        home.findViewById(R.id.txttracktrip).performClick();
        assertEquals(context.getString(R.string.title_ongoing), text(Host.openStarted(home), R.id.headerTxt));
    }

    @Test
    public void currentLocationLabelFollowsTheSession() throws Exception {
        HomeActivity home = launchAndLoad();
        // Four seconds on the main looper give the screen time to refresh the label; with no saved
        // address it shows locating_you.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4));
        assertEquals(context.getString(R.string.locating_you), text(home, R.id.currentlocation));
        SessionSave.saveSession("Driver_locations_home", "Taksim Square", context);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4));
        assertEquals("Taksim Square", text(home, R.id.currentlocation));
    }

    @Test
    public void launchAlertAndDoubleBack() throws Exception {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The alert_message extra is expected to appear in a dialog at launch.
        launch.putExtra("alert_message", "Welcome back");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
        assertTrue(Host.dialogTexts().contains("Welcome back"));
        // The first back press only shows the toast and keeps the screen open.
        home.onBackPressed();
        assertEquals(false, home.isFinishing());
        assertEquals(context.getString(R.string.please_click_back_again_exit), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // After three seconds the next press counts as a first press again and does not finish;
        // the press right after it does.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        home.onBackPressed();
        assertEquals(false, home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }
}

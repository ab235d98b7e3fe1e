/*
 * Checks the settlement history screen and the settlement request screen against a local server
 * that Host builds from its seed, with the session naming the signed-in driver. Each test builds
 * an activity and waits with Host.runUntil until an awaited text, visibility or dialog appears. It
 * then reads views and adapter rows. Dates are chosen through the screen's DatePickerDialog, and
 * the Go button reloads the range. Sending a request changes the server's state, and the history
 * list and a reopened request screen then show that change.
 */
package com.Telvetra.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.Telvetra.driver.utils.SessionSave;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SettlementTest {

    /**
     * A server is made in setUp and stopped in tearDown, so each test gets its own.
     */
    private StandInServer server;
    private final Context context = RuntimeEnvironment.getApplication();
    private final Calendar now = Calendar.getInstance();
    /**
     * Today in the screens' d-M-yyyy form, with no leading zeros. Calendar months count from 0, so
     * day 5 of month index 2 gives 5-3 and then the year.
     */
    private final String today = now.get(Calendar.DAY_OF_MONTH) + "-" + (now.get(Calendar.MONTH) + 1) + "-" + now.get(Calendar.YEAR);

    @Before
    public void setUp() throws Exception {
        server = Host.server(Host.seed());
        // Driver 1 is signed in by default. A test that needs another driver overwrites the
        // session before building its activity.
        SessionSave.saveSession("Id", "1", context);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The texts of a list's row, as its adapter draws it. */
    private static String row(ListView list, int position) {
        // A null convert view makes the adapter inflate a fresh row, so the texts depend on the
        // position alone.
        return Host.texts(list.getAdapter().getView(position, null, list));
    }

    @Test
    public void historyListsSettlementsAndCredit() throws Exception {
        Settlement settlement = Robolectric.buildActivity(Settlement.class).setup().get();
        // The credit text fills only once the history answer arrives, so the test waits for it
        // before asserting.
        Host.runUntil(() -> text(settlement, R.id.credit).length() > 0);
        assertEquals("Your credit : -4.35", text(settlement, R.id.credit));
        ListView list = settlement.findViewById(R.id.settleList);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("1-11-2026", ((TextView) row.findViewById(R.id.date)).getText().toString());
        // The payment text joins who pays with the settlement's state in brackets. The amount
        // beside it is shown without a sign.
        assertEquals("Driver pays (paid)", ((TextView) row.findViewById(R.id.payment)).getText().toString());
        assertEquals("15.75", ((TextView) row.findViewById(R.id.amount)).getText().toString());
        assertEquals(View.GONE, settlement.findViewById(R.id.no_data).getVisibility());

        // The request button finishes the history screen and starts RaiseRequest.
        settlement.findViewById(R.id.request).performClick();
        assertTrue(settlement.isFinishing());
        assertEquals(RaiseRequest.class.getName(), shadowOf(settlement).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void historyWithoutSettlementsShowsNoData() throws Exception {
        // Driver 2 has no settlements, so the list stays empty and the no-data view shows.
        SessionSave.saveSession("Id", "2", context);
        Settlement settlement = Robolectric.buildActivity(Settlement.class).setup().get();
        View noData = settlement.findViewById(R.id.no_data);
        Host.runUntil(() -> noData.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, noData.getVisibility());
        settlement.findViewById(R.id.backup).performClick();
        assertTrue(settlement.isFinishing());
    }

    private RaiseRequest openRequest() throws Exception {
        RaiseRequest request = Robolectric.buildActivity(RaiseRequest.class).setup().get();
        // The status line fills when the answer for the first range arrives, which marks the
        // screen as loaded.
        Host.runUntil(() -> text(request, R.id.statuss).length() > 0);
        return request;
    }

    private void pickDate(RaiseRequest request, int layout, int year, int month, int day) {
        request.findViewById(layout).performClick();
        // The picker is taken as the latest dialog, so the click must have opened it. updateDate
        // takes a 0-based month, as Calendar does.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so the chosen date reaches the date label before the caller reads
        // it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void go(RaiseRequest request, String expectedStatus) throws Exception {
        request.findViewById(R.id.go).performClick();
        // Stops waiting on whichever outcome comes first: the expected status prefix, any dialog,
        // or the no-data view. This lets one helper serve a loaded range, an error and an empty
        // range.
        Host.runUntil(() -> text(request, R.id.statuss).startsWith(expectedStatus) || !Host.dialogTexts().isEmpty()
                || request.findViewById(R.id.nodata).getVisibility() == View.VISIBLE);
    }

    @Test
    public void requestLoadsTodayThenTheChosenRange() throws Exception {
        RaiseRequest request = openRequest();
        assertEquals(today, text(request, R.id.date1));
        assertEquals(today, text(request, R.id.date2));
        // With both dates on today, the status counts two trips, and the totals below come from
        // those two.
        assertEquals("2 trips from " + today + " to " + today, text(request, R.id.statuss));
        assertEquals("36.50", text(request, R.id.totalearing));
        // 3.65 is a tenth of 36.50.
        assertEquals("3.65", text(request, R.id.admincommision));
        assertEquals("-8.35", text(request, R.id.yettoPay));
        assertEquals(View.VISIBLE, request.findViewById(R.id.adminRequest).getVisibility());
        ListView list = request.findViewById(R.id.payment_list);
        // Footer views are subtracted from the adapter count, leaving only the trip rows.
        assertEquals(2, list.getAdapter().getCount() - list.getFooterViewsCount());

        Calendar start = Calendar.getInstance();
        // Moving the start two days back widens the range to three trips.
        start.add(Calendar.DAY_OF_MONTH, -2);
        pickDate(request, R.id.rlDatelay1, start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
        String from = start.get(Calendar.DAY_OF_MONTH) + "-" + (start.get(Calendar.MONTH) + 1) + "-" + start.get(Calendar.YEAR);
        assertEquals(from, text(request, R.id.date1));
        go(request, "3 trips");
        assertEquals("76.50", text(request, R.id.totalearing));
        // Only this range's rows: the earlier range's two are gone.
        assertEquals(3, list.getAdapter().getCount() - list.getFooterViewsCount());
        // The third row must contain 103. The row's texts double as the failure message.
        assertTrue(row(list, 2), row(list, 2).contains("103"));
    }

    @Test
    public void requestRangeWithoutTripsOrUnreadableShowsTheMessage() throws Exception {
        RaiseRequest request = openRequest();
        // Calendar month 0 is January, so this picks a range in 2030 that holds no trips.
        pickDate(request, R.id.rlDatelay1, 2030, 0, 1);
        pickDate(request, R.id.rlDatelay2, 2030, 0, 2);
        go(request, "none");
        assertEquals(View.VISIBLE, request.findViewById(R.id.nodata).getVisibility());
        assertEquals("No trips in this range", text(request, R.id.nodata));
        assertEquals(View.GONE, request.findViewById(R.id.root_lay).getVisibility());

        // An end date before the start date gives an error dialog, so the wait is on the dialog
        // only.
        pickDate(request, R.id.rlDatelay2, 2029, 0, 1);
        request.findViewById(R.id.go).performClick();
        Host.runUntil(() -> !Host.dialogTexts().isEmpty());
        assertTrue(Host.dialogTexts(), Host.dialogTexts().contains("The end date is before the start date"));
    }

    @Test
    public void sendingTheRequestRecordsItAndASecondIsRefused() throws Exception {
        RaiseRequest request = openRequest();
        // The first request goes through. A second one from the same screen is refused while the
        // first is pending.
        request.findViewById(R.id.adminRequest).performClick();
        Host.runUntil(() -> Host.dialogTexts().contains("Settlement request sent"));
        assertTrue(Host.dialogTexts(), Host.dialogTexts().contains("Settlement request sent"));

        request.findViewById(R.id.adminRequest).performClick();
        Host.runUntil(() -> Host.dialogTexts().contains("already pending"));
        assertTrue(Host.dialogTexts(), Host.dialogTexts().contains("already pending"));

        request.onBackPressed();
        Settlement settlement = Host.openStarted(request);
        ListView list = settlement.findViewById(R.id.settleList);
        // The pending request appears as a second row after the existing settlement.
        Host.runUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals("Admin pays (pending)", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.payment)).getText().toString());

        RaiseRequest again = openRequest();
        // A reopened request screen reports the pending request, and its send button is hidden and
        // not clickable.
        assertEquals("A settlement request is pending", text(again, R.id.onerequest));
        assertEquals(View.GONE, again.findViewById(R.id.adminRequest).getVisibility());
        assertEquals(false, again.findViewById(R.id.adminRequest).isClickable());
    }
}

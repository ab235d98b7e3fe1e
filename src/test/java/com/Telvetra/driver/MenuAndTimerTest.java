/*
 * Drives the side menu and the waiting timer through activities built by Robolectric. The menu
 * test builds each screen, checks which menu row is highlighted, then swipes across the root
 * layout and reads how far its sliding child moved. Of the three screens, only the profile screen
 * lets a swipe open the menu. The timer test clicks the waiting button and starts the recorded
 * service by hand. It then moves the shadow clock and runs a few main-looper tasks so the label
 * redraws. The state it checks lives in static fields of OngoingAct and MainActivity, so the order
 * of clicks, clock moves and onDestroy calls matters.
 */
package com.Telvetra.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Rallanex.driver.service.TimerRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MenuAndTimerTest {

    /** Swipes across the screen and says how far the screen's content then stands to the right. */
    private static float swipe(Activity activity, float fromX, float toX) {
        // The first child of the content frame is taken as the menu layout and its child at index
        // 1 as the sliding content, so the helper depends on that child order.
        ViewGroup menu = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // Both events share one down time. The up event is stamped 100 ms later, so 10 to 250 is a
        // 240 px swipe to the right along y = 100.
        long now = SystemClock.uptimeMillis();
        menu.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        menu.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, toX, 100, 0));
        // A positive offset means the content slid right to uncover the menu; 0 means it stayed or
        // slid back.
        return menu.getChildAt(1).getTranslationX();
    }

    private static void assertHighlighted(Activity activity, int row, int text) {
        // The highlighted row is recognised by the drawable resource its background was created
        // from, which the shadow records, together with white text.
        assertEquals(R.drawable.o_slide_navigationunfocus,
                shadowOf(activity.findViewById(row).getBackground()).getCreatedFromResId());
        assertEquals(Color.WHITE, ((TextView) activity.findViewById(text)).getCurrentTextColor());
    }

    @Test
    public void menuBehindTheProfileStatusAndOngoingScreens() {
        MeAct me = Robolectric.buildActivity(MeAct.class).setup().get();
        assertNotNull(me.findViewById(R.id.menu_logout));
        assertHighlighted(me, R.id.menu_me, R.id.menu_txtme);
        // The 240 px swipe to the right opens the menu, and the swipe back from 250 to 10 must
        // return the content to 0. A delta of 0 compares the float exactly.
        assertTrue(swipe(me, 10, 250) > 0);
        assertEquals(0, swipe(me, 250, 10), 0);

        MyStatus status = Robolectric.buildActivity(MyStatus.class).setup().get();
        assertHighlighted(status, R.id.menu_mystatus, R.id.menu_txtstatus);
        // The same 240 px swipe leaves the status screen's content at 0.
        assertEquals(0, swipe(status, 10, 250), 0);

        OngoingAct ongoing = Robolectric.buildActivity(OngoingAct.class).setup().get();
        assertNotNull(ongoing.findViewById(R.id.menu_home));
        assertEquals(0, swipe(ongoing, 10, 250), 0);
    }

    /** Runs the timer and the label for a moment, and gives the label. */
    private static String waitingLabel(OngoingAct ongoing) {
        // Runs exactly four main-looper tasks. This gives the timer and the label a fixed number
        // of turns rather than draining the queue.
        for (int i = 0; i < 4; i++)
            shadowOf(Looper.getMainLooper()).runOneTask();
        return ((TextView) ongoing.findViewById(R.id.waitingtime)).getText().toString();
    }

    /** Clicks the waiting button; a timer it starts is started as Android would, without idling. */
    private static TimerRun click(OngoingAct ongoing) {
        OngoingAct.WaitingTxt.performClick();
        // Robolectric only records a started service and does not run it, so the intent is read
        // back here; null means the click started nothing.
        Intent started = shadowOf(ongoing).getNextStartedService();
        if (started == null)
            return null;
        TimerRun timer = Robolectric.buildService(TimerRun.class, started).create().get();
        // Flags 0 and start id 1 are what a first start would pass.
        timer.onStartCommand(started, 0, 1);
        return timer;
    }

    @Test
    public void waitingTimerCountsStopsAndGoesOnFromItsTotal() {
        OngoingAct ongoing = Robolectric.buildActivity(OngoingAct.class).setup().get();
        TimerRun timer = click(ongoing);
        assertEquals("stop", OngoingAct.WaitingTxt.getTag());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.stop_waiting), OngoingAct.WaitingTxt.getText().toString());
        // 3723 s is 1 h 2 min 3 s, shown as 01:02:03.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3723));
        assertEquals("01:02:03", waitingLabel(ongoing));

        // The second click starts no service but records a stop of TimerRun, so click returns
        // null.
        assertEquals(null, click(ongoing));
        assertEquals(TimerRun.class.getName(), shadowOf(ongoing).getNextStoppedService().getComponent().getClassName());
        // Robolectric does not destroy the service on a stop request, so onDestroy is called by
        // hand before the start state is checked.
        timer.onDestroy();
        assertEquals("start", OngoingAct.WaitingTxt.getTag());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.start_waiting), OngoingAct.WaitingTxt.getText().toString());
        // The saved total is in milliseconds, checked against 3,723,000 within 999 ms.
        assertEquals(3723000, MainActivity.mMyStatus.getsaveTime(), 999);
        // While stopped, 100 more seconds on the clock must leave the label at the saved total.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(100));
        assertEquals("01:02:03", waitingLabel(ongoing));

        // Restarting goes on from the saved total: 3723 s plus 99 h gives 100:02:03, so the hours
        // field grows past two digits.
        timer = click(ongoing);
        ShadowSystemClock.advanceBy(Duration.ofHours(99));
        assertEquals("100:02:03", waitingLabel(ongoing));
        timer.onDestroy();
    }
}

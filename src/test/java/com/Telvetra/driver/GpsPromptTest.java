/*
 * Checks the location prompt that three screens show when GPS is off. Each test starts
 * StandInServer, sets the GPS provider through the shadow LocationManager, then lets the main
 * looper run ten seconds in prompts() and collects the showing dialogs titled location_disable.
 * The first test walks the three screens in turn. The second follows one screen through GPS
 * changes and through its destruction.
 */
package com.Telvetra.driver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.Telvetra.driver.data.CommonData;
import com.Telvetra.driver.service.LocationUpdate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class GpsPromptTest {

    private StandInServer server;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = Host.server(Host.seed());
        // CommonData.gpschecker is a shared static, so it is set to false before each test rather
        // than left as an earlier test made it.
        CommonData.gpschecker = false;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Sets the GPS provider's enabled state in the shadow LocationManager; prompts() then gives
     * the screens time to react.
     */
    private void gps(boolean on) {
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
    }

    /** Lets the checks run for ten seconds and gives the location prompts that are up. */
    private Dialog[] prompts() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // getShownDialogs also returns dialogs already closed, so isShowing and the
        // location_disable title narrow the list to the prompts up now; dialogs with no title_text
        // view are skipped before the cast.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing() && d.findViewById(R.id.title_text) != null
                && ((TextView) d.findViewById(R.id.title_text)).getText().toString().equals(context.getString(R.string.location_disable)))
                .toArray(Dialog[]::new);
    }

    @Test
    public void gpsOffPromptsOnceOnEachCheckingScreenAndEnableOpensSettings() {
        gps(false);
        // Each screen must see exactly one showing prompt, which holds only because the previous
        // screen's prompt was closed by its button at the end of the loop.
        for (Class<? extends Activity> screen : new Class[]{HomeActivity.class, Settlement.class, RaiseRequest.class}) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            Dialog[] up = prompts();
            assertEquals(screen.getSimpleName(), 1, up.length);
            assertEquals(false, shadowOf(up[0]).isCancelable());
            assertEquals(context.getString(R.string.location_enable), ((TextView) up[0].findViewById(R.id.message_text)).getText().toString());
            // While GPS is off, the screen is expected to have stopped LocationUpdate.
            assertEquals(LocationUpdate.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
            // The success button must both close the prompt and open the system location settings.
            up[0].findViewById(R.id.button_success).performClick();
            assertEquals(false, up[0].isShowing());
            assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        }
    }

    @Test
    public void checksFollowTheGpsUntilTheScreenIsDestroyed() {
        ActivityController<Settlement> settlement = Robolectric.buildActivity(Settlement.class).setup();
        // GPS starts enabled, so no prompt is up yet.
        assertEquals(0, prompts().length);
        gps(false);
        assertEquals(1, prompts().length);
        gps(true);
        // Turning GPS back on neither closes the prompt already up nor adds a second one.
        assertEquals(1, prompts().length);
        prompts()[0].dismiss();
        gps(false);
        // After a dismissal, GPS off again raises a fresh prompt, so the checks keep running while
        // the screen lives.
        assertEquals(1, prompts().length);
        prompts()[0].dismiss();
        settlement.pause().stop().destroy();
        gps(true);
        // Ten seconds with GPS on, so the off state that follows is a new change; a destroyed
        // screen must not react to it.
        prompts();
        gps(false);
        assertEquals(0, prompts().length);
    }
}

/*
 * Checks language switching on HomeActivity: picking a language in the dialog saves it in the
 * session and reopens the screen in that language, and requests carry the saved language. It also
 * checks FontHelper.convertfromArabic on both Arabic-Indic digit ranges, which the request test
 * depends on for a driver id saved in those digits. Each test runs against StandInServer with
 * driver 1 logged in.
 */
package com.Telvetra.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.Telvetra.driver.utils.FontHelper;
import com.Telvetra.driver.utils.SessionSave;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LanguageTest {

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
     * Clicks the language link and takes the newest dialog, asserting by one of its entries that
     * it is the language list.
     */
    private Dialog openLanguages(HomeActivity home) {
        home.findViewById(R.id.language).performClick();
        Dialog languages = ShadowDialog.getLatestDialog();
        assertTrue(Host.texts(languages.getWindow().getDecorView()).contains("Deutsch"));
        return languages;
    }

    @Test
    public void choosingALanguageReopensHomeInIt() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Dialog languages = openLanguages(home);
        // This entry saves de and de_DE and finishes the screen so that it starts again in German.
        languages.findViewById(R.id.lay_fav_res5).performClick();
        assertEquals(false, languages.isShowing());
        assertEquals("de", SessionSave.getSession("Lang", context));
        assertEquals("de_DE", SessionSave.getSession("Lang_Country", context));
        assertTrue(home.isFinishing());

        // The new screen is built from the intent the old one started, so its labels and its back
        // toast come from German resources.
        HomeActivity german = Host.openStarted(home);
        assertEquals("Fahrt verfolgen", ((TextView) german.findViewById(R.id.txttracktrip)).getText().toString());
        german.onBackPressed();
        assertEquals("Zum Beenden erneut Zurück drücken", ShadowToast.getTextOfLatestToast());

        // The language in use only closes the dialog.
        languages = openLanguages(german);
        // Clicking the entry for the language already in use only closes the dialog and leaves the
        // screen running.
        languages.findViewById(R.id.lay_fav_res5).performClick();
        assertEquals(false, languages.isShowing());
        assertEquals(false, german.isFinishing());
    }

    /**
     * Stopping the screen without finishing it must still close an open language dialog.
     */
    @Test
    public void languageDialogClosesWhenTheScreenStops() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        Dialog languages = openLanguages(controller.get());
        controller.pause().stop();
        assertEquals(false, languages.isShowing());
    }

    @Test
    public void requestsCarryTheLanguageAndArabicDigitsGoAsAscii() throws Exception {
        SessionSave.saveSession("Lang", "ar", context);
        SessionSave.saveSession("Id", "\u0661", context);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Host.runUntil(() -> SessionSave.getSession("shift_status", context).equals("OUT"));
        // lastQuery holds the query string of the newest request, so the language and request type
        // are read from its start.
        assertTrue(server.lastQuery, server.lastQuery.startsWith("lang=ar&type=driver_statistics"));
        // Driver "١" is sent as "1", whose statistics come back.
        assertEquals("OUT", SessionSave.getSession("shift_status", context));
        // No dialog means no error reply came back for the converted id.
        assertEquals("", Host.dialogTexts());
    }

    @Test
    public void arabicIndicDigitsBecomeAscii() {
        assertEquals("0123456789", FontHelper.convertfromArabic("\u0660\u0661\u0662\u0663\u0664\u0665\u0666\u0667\u0668\u0669"));
        assertEquals("0123456789", FontHelper.convertfromArabic("\u06F0\u06F1\u06F2\u06F3\u06F4\u06F5\u06F6\u06F7\u06F8\u06F9"));
        // Only digits change: the Arabic letter, the space and the JSON punctuation stay as they
        // were.
        assertEquals("{\"id\":\"a7 ب\"}", FontHelper.convertfromArabic("{\"id\":\"a\u0667 ب\"}"));
    }
}

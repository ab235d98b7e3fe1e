/*
 * Robolectric tests of the network helpers, the list adapters and the Retrofit interface, run
 * against a local HTTP server from Host.server. Each test gets a fresh server and a JobsAct screen
 * to use as the helpers' context. The shared callback stores the flag, the reply and whether it
 * ran on the main thread; answer() waits until a reply arrives and then clears it. The tests read
 * back the server's lastMethod, lastQuery and lastFields.
 */
package com.Telvetra.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.Telvetra.driver.adapter.CustomAdapter;
import com.Telvetra.driver.adapter.spinneradapter;
import com.Telvetra.driver.data.CancelMoodel;
import com.Telvetra.driver.data.CommonData;
import com.Telvetra.driver.data.Countrylist;
import com.Telvetra.driver.interfaces.APIResult;
import com.Telvetra.driver.service.APIService_Volley;
import com.Telvetra.driver.service.APIService_Volley_JSON;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ApiHelpersTest {

    private StandInServer server;
    private final Context context = RuntimeEnvironment.getApplication();
    private Activity screen;
    private String result;
    private Boolean success;
    private boolean onMainThread;
    private final APIResult callback = new APIResult() {
        @Override
        public void getResult(boolean isSuccess, String object) {
            success = isSuccess;
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
            result = object;
        }
    };

    @Before
    public void setUp() throws Exception {
        server = Host.server(Host.seed());
        // setup() takes the activity through create, start and resume, so MainActivity.onCreate
        // has inflated the layout before any helper uses the screen.
        screen = Robolectric.buildActivity(JobsAct.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String answer() throws InterruptedException {
        Host.runUntil(() -> result != null);
        String answer = result;
        // Clearing result makes the next answer() wait for a fresh reply instead of returning the
        // old one at once.
        result = null;
        return answer;
    }

    @Test
    public void volleyHelperGetsPostsAndReportsErrors() throws Exception {
        new APIService_Volley(screen, callback, true).execute("type=driver_statistics&driver_id=1");
        assertEquals("3", new JSONObject(answer()).getJSONObject("detail").getString("completed_trip"));
        assertTrue(success);

        // The list carries key=value form fields, which the server then reports in lastFields.
        new APIService_Volley(screen, callback, Arrays.asList("driver_id=1", "shiftstatus=IN", "note=a2V5=="), false).execute("type=driver_shift");
        assertEquals("Shift started", new JSONObject(answer()).getString("message"));
        // The value ends in '=' characters; this shows they arrive intact rather than being lost
        // as separators.
        assertEquals("a2V5==", server.lastFields.get("note"));

        new APIService_Volley(screen, callback, false).execute("type=no_such_type");
        // An unknown type yields the helper's fixed client-error text, trailing space included,
        // along with a false flag.
        assertEquals("Please Try Again, Client Error ", answer());
        assertEquals(false, success);

        // With the shadow's active network cleared, NetworkStatus.isOnline returns false, so the
        // helper takes its offline path and answers with the check_net_connection string.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        new APIService_Volley(screen, callback, false).execute("type=driver_shift");
        assertEquals(context.getString(R.string.check_net_connection), answer());
        // Offline, the answer comes on the main thread, where views may be touched, and the
        // progress dialog is closed.
        assertTrue(onMainThread);
        assertEquals(false, ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void jsonHelperReportsServerErrorsAndOffline() throws Exception {
        new APIService_Volley_JSON(screen, callback, true).execute("type=driver_statistics&driver_id=1");
        assertEquals("3", new JSONObject(answer()).getJSONObject("detail").getString("completed_trip"));
        // Built without a JSONObject, the JSON helper's request reaches the server as a GET.
        assertEquals("GET", server.lastMethod);

        new APIService_Volley_JSON(screen, callback, new JSONObject(), false).execute("type=no_such_type");
        assertEquals("Please Try Again, Client Error ", answer());

        // Stopping the server while a network is still reported separates a failed connection,
        // which gets the network-error text, from being offline, which is tested next with its own
        // string.
        server.stop();
        new APIService_Volley_JSON(screen, callback, new JSONObject(), false).execute("type=driver_statistics");
        assertEquals("Please Try Again, Network Connection Error ", answer());

        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        new APIService_Volley_JSON(screen, callback, false).execute("type=driver_statistics");
        assertEquals(context.getString(R.string.check_net_connection), answer());
        assertEquals(false, success);
        assertTrue(onMainThread);
    }

    @Test
    public void adaptersShowTheirRows() {
        ArrayList<CancelMoodel> reasons = new ArrayList<>();
        for (String text : new String[]{"Passenger did not come", "Wrong address"}) {
            CancelMoodel reason = new CancelMoodel();
            reason.setReason(text);
            reasons.add(reason);
        }
        ListView list = new ListView(screen);
        list.setAdapter(new CustomAdapter(screen, reasons));
        // getView(1, ...) builds the second reason's row with no recycled view; the expected text
        // is that reason followed by a newline.
        assertEquals("Wrong address\n", Host.texts(list.getAdapter().getView(1, null, list)));

        ArrayList<Countrylist> countries = new ArrayList<>();
        Countrylist turkey = new Countrylist();
        turkey.setName("Turkey");
        turkey.setNumber("+90");
        countries.add(turkey);
        Spinner spinner = new Spinner(screen);
        spinner.setAdapter(new spinneradapter(screen, countries));
        View row = spinner.getAdapter().getView(0, null, spinner);
        // The spinner's closed-state view shows the country name, then its number.
        assertEquals("Turkey\n+90\n", Host.texts(row));
    }

    @Test
    public void retrofitWhereisAnswersTheNearestPlace() throws Exception {
        // The endpoint is the test server's port, so lastQuery captures the request.
        com.Telvetra.driver.interfaces.Retrofit api = new RestAdapter.Builder().setEndpoint("http://localhost:" + server.port()).build()
                .create(com.Telvetra.driver.interfaces.Retrofit.class);
        // Both callbacks set result, so a failure becomes text that then fails the JSON parse
        // instead of leaving answer() waiting.
        api.Whereis("41.0080,28.9790", "true", "en", "a-key", new Callback<Response>() {
            @Override
            public void success(Response reply, Response response) {
                try {
                    result = new String(reply.getBody().in().readAllBytes(), "UTF-8");
                } catch (Exception e) {
                    result = e.toString();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                result = error.toString();
            }
        });
        JSONObject answer = new JSONObject(answer());
        assertEquals("Sultanahmet Square, Fatih, Istanbul", answer.getJSONArray("results").getJSONObject(0).getString("formatted_address"));
        // Shows Whereis mapping its four arguments to latlng, sensor, language and key, in that
        // order, with the comma encoded as %2C.
        assertEquals("latlng=41.0080%2C28.9790&sensor=true&language=en&key=a-key", server.lastQuery);
    }
}

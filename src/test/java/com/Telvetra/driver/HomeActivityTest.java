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
        SessionSave.saveSession("Id", "1", context);
        SessionSave.saveSession("site_currency", "$", context);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private HomeActivity launch() {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return (HomeActivity) Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
    }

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
}

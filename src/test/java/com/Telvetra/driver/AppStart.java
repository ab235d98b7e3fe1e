package com.Telvetra.driver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.Telvetra.driver.utils.SessionSave;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.json.JSONObject;

import standin.StandInServer;

/**
 * Starts the app as the host would: the stand-in server on its default port, then the launcher
 * activity that the manifest names. With -Ddriver=ID the session holds what a login leaves there.
 * Prints the screen's texts and writes a PNG of it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.startWithSeed(StandInServer.DEFAULT_PORT);
        Context context = RuntimeEnvironment.getApplication();
        String driver = System.getProperty("driver", "");
        if (!driver.isEmpty()) {
            SessionSave.saveSession("Id", driver, context);
            SessionSave.saveSession("site_currency", "$", context);
            SessionSave.saveSession("driver_statistics", statistics(driver).getJSONObject("detail").toString(), context);
        }
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
        for (int i = 0; i < 50; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        View screen = activity.getWindow().getDecorView();
        System.out.println("---- " + cls.getSimpleName() + " ----\n" + Host.texts(screen) + "---- dialog ----\n" + Host.latestDialogText());
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + png.getAbsolutePath());
        server.stop();
    }

    private static JSONObject statistics(String driver) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL("http://localhost:" + StandInServer.DEFAULT_PORT
                + "/api/?lang=en&type=driver_statistics&driver_id=" + driver).openConnection();
        return new JSONObject(new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }
}

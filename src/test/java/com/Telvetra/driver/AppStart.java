package com.Telvetra.driver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;

import standin.StandInServer;

/**
 * Starts the app as the host would: the stand-in server on its default port, then the launcher
 * activity that the manifest names. With -Ddriver=ID the session holds what a login leaves there.
 * Prints the screen's texts and writes a PNG of it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
public class AppStart {

    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.startWithSeed(StandInServer.DEFAULT_PORT);
        Context context = RuntimeEnvironment.getApplication();
        String driver = System.getProperty("driver", "");
        if (!driver.isEmpty()) {
            Host.login(context, driver, server.port());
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
        System.out.println("---- " + cls.getSimpleName() + " ----\n" + Host.texts(screen) + "---- dialog ----\n" + Host.dialogTexts());
        File png = Host.png(screen, "target/screen.png");
        System.out.println("Screen: " + png.getAbsolutePath());
        server.stop();
    }
}

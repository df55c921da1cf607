/*
 * Starts a backend server from the data folder, launches the splash screen and then follows the
 * chain of started activities, for at most five screens. For each screen it waits for the next
 * start, draws the window into a PNG, and builds the next activity from the captured intent. At
 * the end it prints the requests the server received and stops it.
 */
package com.talrorel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.talrorel.server.StandInServer;
import com.talrorel.teacher.common.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start (README): the launcher SplashActivity with the real TeacherApplication, against
 * the backend stand-in serving stubs/data. It follows each screen the app starts and writes a PNG
 * of it under target/screens. Run with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        StandInServer server = TestBackend.startOn("stubs/data");
        File dir = new File("target/screens");
        dir.mkdirs();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity activity = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // The walk ends after screen 5, or as soon as a screen starts nothing.
        for (int screen = 1; activity != null && screen <= 5; screen++) {
            Intent next = null;
            // Polls up to 100 times, each time sleeping 50 ms of real time and advancing the main
            // looper by 100 ms, so each screen gets about 10 seconds of looper time to start the
            // next one.
            for (int i = 0; i < 100 && next == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
                next = shadowOf(activity).getNextStartedActivity();
            }
            File png = new File(dir, screen + "-" + activity.getClass().getSimpleName() + ".png");
            View root = activity.getWindow().getDecorView();
            // The decor view must already be laid out, because a width or height of 0 makes
            // createBitmap throw.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen " + screen + ": " + activity.getClass().getName() + " -> " + png);
            // An intent without a component ends the walk, just as no intent does.
            activity = next == null || next.getComponent() == null ? null
                    : (Activity) Robolectric.buildActivity(
                            Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        // Lists every request the server recorded during the walk.
        for (StandInServer.Request request : server.requests()) {
            System.out.println("stand-in received: " + request);
        }
        server.stop();
    }
}

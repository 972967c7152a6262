/*
 * Finds the launcher activity from the package manager's launch intent and runs it as the system
 * would. It then idles the looper, starts the activity the splash asked for, and checks that a
 * first run reaches appIntro. The reached screen's decor view is measured, laid out and drawn at
 * display size into a bitmap, which is saved as a PNG at the path given by the start.png system
 * property. main runs the class through JUnitCore, prints each failure's trace and exits with 1 on
 * any failure.
 */
package com.mimenia.cinemagraph.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app from the manifest's launcher and lets it settle on its next screen. Run as a
 * program (README), it prints that screen and writes a PNG of it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(StartTest.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // Exit code 0 only when every test passed, so a calling script can test it.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void startSettlesOnTheIntroOnTheFirstRun() throws Exception {
        Intent launch = TestSupport.app().getPackageManager().getLaunchIntentForPackage(TestSupport.app().getPackageName());
        // The launcher is read from the manifest rather than named in code; the assert then pins
        // it to SplashActivity.
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        assertEquals(SplashActivity.class, launcher);
        // Built with the launch intent, so the activity gets the same intent the system would
        // pass.
        Robolectric.buildActivity(launcher, launch).setup();
        // Three seconds for the splash's delayed start, then 500 ms more so the next screen
        // settles before it is drawn.
        TestSupport.idle(3000);
        Activity next = TestSupport.startNext();
        TestSupport.idle(500);
        assertEquals(appIntro.class, next.getClass());

        File png = new File(System.getProperty("start.png", "target/start-screen.png")).getAbsoluteFile();
        DisplayMetrics metrics = next.getResources().getDisplayMetrics();
        View root = next.getWindow().getDecorView();
        // The decor view has no real window to size it, so it is measured and laid out by hand at
        // the display size; without this it would have no size to draw at.
        root.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
        Bitmap shot = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // Creates the output folder if it is missing, or FileOutputStream would fail.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A non-empty file shows that compress wrote the image.
        assertTrue(png.length() > 0);
        System.out.println("Next screen: " + next.getClass().getName());
        System.out.println("Screenshot: " + png);
    }
}

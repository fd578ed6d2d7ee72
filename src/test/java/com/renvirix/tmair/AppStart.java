/*
 * Runs the app's launch path on a simulated 411×820 dp screen. It first stores six mg/dL readings
 * through the provider contract. It then starts SplashActivity, takes the intent that the splash
 * started and builds that activity from it. Each step is followed by two seconds of main-looper
 * time. Finally it prints the visible texts of the resulting screen and renders its window to
 * target/start.png. NATIVE graphics mode makes drawing to the Canvas produce real pixels.
 */
package com.renvirix.tmair;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvirix.tmair.Model.DataEntryItem;
import com.renvirix.tmair.enums.UnitOfMeasure;
import com.renvirix.tmair.providers.DataEntryItemProviderContract;
import com.renvirix.tmair.ui.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start under Robolectric (README: "Start"), not part of the test run: stores a few
 * readings, launches the launcher activity, follows its hand-over, prints the screen's texts and
 * writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h820dp")
public class AppStart {

    @Test
    public void start() throws Exception {
        // Reading i is stamped (i + 1) × 8 hours before now: 65 at now − 8 h, through 123 at now −
        // 48 h, so the history spans two days.
        long now = System.currentTimeMillis();
        int[] readings = {65, 98, 112, 145, 180, 123};
        for (int i = 0; i < readings.length; i++) {
            DataEntryItemProviderContract.insertNewReading(RuntimeEnvironment.getApplication(),
                    new DataEntryItem(readings[i], UnitOfMeasure.MGDL.getValue(), now - (i + 1) * 8 * 3600000L, "", "", "", 0));
        }
        // setup() drives the activity through create, start, resume and visible.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advancing the looper by two seconds runs any work the splash posted with a delay up to
        // that time, including its start of the next activity.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
        // The class comes from the intent's component name, and the intent itself is passed on so
        // its extras reach the new activity.
        Activity home = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);

        View root = home.getWindow().getDecorView();
        System.out.println("Screen: " + home.getClass().getSimpleName());
        print(root);
        // The bitmap takes the size of the laid-out decor view, which the qualifiers on the class
        // fix.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // Quality 100 has no effect on PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getAbsolutePath());
    }

    /**
     * Walks the view tree depth-first in child order. An invisible or gone view is skipped
     * together with its whole subtree. Every TextView with text is printed, including subclasses
     * such as buttons.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}

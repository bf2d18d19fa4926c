/*
 * Starts MainTabs from a launcher intent, follows it to the first screen it leads to, prints that
 * screen's visible texts, and renders it to target/launcher.png. If MainTabs started an activity
 * for result, that activity is built as Tutorial from its intent. Otherwise the current tab's
 * content intent is used to build MainListTraffic. Drawing real pixels relies on the native
 * graphics mode declared on the class.
 */
package com.zallevia.trafficcounter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part, not a test: starts the app and MainTabs from the launcher intent as Android
 * would, then shows the screen a user sees first (the tutorial on a first start, else the main
 * list tab) as text and as target/launcher.png. Run: mvn -q test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void launch() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.zallevia.trafficcounter", MainTabs.class.getName());
        MainTabs tabs = Robolectric.buildActivity(MainTabs.class, launch).setup().get();
        // A null result means MainTabs started nothing for result, so the tab content is shown
        // instead of the tutorial.
        ShadowActivity.IntentForResult next = shadowOf(tabs).getNextStartedActivityForResult();
        Activity shown;
        if (next != null) {
            shown = Robolectric.buildActivity(Tutorial.class, next.intent).setup().get();
        } else {
            // If there is no current tab, MainListTraffic is built with a null intent.
            Intent tab = shadowOf(tabs.tabHost).getCurrentTabSpec() == null ? null
                    : shadowOf(shadowOf(tabs.tabHost).getCurrentTabSpec()).getContentAsIntent();
            shown = Robolectric.buildActivity(MainListTraffic.class, tab).setup().get();
        }
        View root = shown.getWindow().getDecorView();
        System.out.println("=== " + shown.getClass().getSimpleName() + " ===");
        printText(root);
        // The root is measured and laid out at exactly 480x800 before drawing. Without these steps
        // the views keep a zero size and draw nothing into the bitmap.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory. The target directory must already exist,
        // or FileOutputStream throws.
        File png = new File("target/launcher.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + png.getAbsolutePath());
    }

    /**
     * Returns at the first invisible view, so the children of a hidden group are skipped as well,
     * unlike collect in DebugTest.
     */
    private static void printText(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printText(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

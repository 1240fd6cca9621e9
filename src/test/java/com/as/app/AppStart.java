/*
 * Drives the app through at most eight screens. Each round idles the main looper in half-second
 * slices until a started activity shows up or five seconds pass, then records the screen. If
 * nothing started, actAsUser pages any pager and taps the first visible button before it checks
 * again. The intent it finds is used to build and set up the next activity. The run stops at a
 * screen that starts nothing, either by itself or after a tap.
 */
package com.as.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.as.app.activity.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric (not a test: surefire's default includes leave it out).
 * Run: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 * Starts LauncherActivity, waits out its delays and follows each activity that gets started,
 * printing each screen, each URL its web views load, and saving a PNG of it under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        // The screens.dir property overrides the output folder; mkdirs does no harm when the
        // folder already exists.
        File screens = new File(System.getProperty("screens.dir", "target/screens"));
        screens.mkdirs();
        // The explicit component and ACTION_MAIN make the start look like a launcher tap.
        Intent intent = new Intent(Intent.ACTION_MAIN).setClassName("com.as.app", LauncherActivity.class.getName());
        // setup() runs create, start, postCreate, resume and visible, so the window's views exist
        // before the first report.
        Activity activity = Robolectric.buildActivity(LauncherActivity.class, intent).setup().get();
        for (int step = 1; activity != null && step <= 8; step++) {
            Intent next = null;
            // Up to 10 rounds of 500 ms, which is 5 seconds of simulated time per screen, for
            // splash delays to post their startActivity.
            for (int waited = 0; waited < 10 && next == null; waited++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                // getNextStartedActivity removes the intent it returns, so each started activity
                // is seen once.
                next = shadowOf(activity).getNextStartedActivity();
            }
            report(step, activity, screens);
            // Tapping only happens when the screen started nothing by itself; true means a button
            // was clicked.
            if (next == null && actAsUser(activity.getWindow().getDecorView())) {
                // Runs what the click posted before looking for a started activity.
                shadowOf(Looper.getMainLooper()).idle();
                next = shadowOf(activity).getNextStartedActivity();
            }
            // An intent without a component cannot be mapped to a class here, so the run ends.
            if (next == null || next.getComponent() == null) {
                break;
            }
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, next);
            // The previous activity is not finished; the new one simply becomes the one that is
            // followed.
            activity = controller.setup().get();
        }
    }

    private static void report(int step, Activity activity, File screens) throws Exception {
        System.out.println("screen " + step + ": " + activity.getClass().getName());
        View root = activity.getWindow().getDecorView();
        printUrls(root);
        // 720×1280 pixels is the configured 360×640dp screen at xhdpi (density 2), so the views
        // get real bounds to draw into.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Named by step and class, e.g. 1-LauncherActivity.png, so each step gets its own file.
        File png = new File(screens, step + "-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // The quality of 100 is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  picture: " + png.getPath());
    }

    /** Pages a pager (the first-start guide) to its end and taps the button shown there. */
    private static boolean actAsUser(View view) {
        // Jumps straight to the last page; idle() runs the work the page change posted before the
        // children are searched.
        if (view instanceof ViewPager && ((ViewPager) view).getAdapter() != null) {
            ViewPager pager = (ViewPager) view;
            pager.setCurrentItem(pager.getAdapter().getCount() - 1);
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("  user pages the guide to its end");
        }
        // isShown needs the button and all of its ancestors to be visible, which skips buttons on
        // hidden pages.
        if (view instanceof Button && view.isShown()) {
            System.out.println("  user taps \"" + ((Button) view).getText() + "\"");
            // The first visible button found depth-first is the one tapped, and its click result
            // ends the search.
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (actAsUser(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void printUrls(View view) {
        // getLastLoadedUrl is the shadow's record of the last loadUrl call; web views that loaded
        // nothing are skipped.
        if (view instanceof WebView && shadowOf((WebView) view).getLastLoadedUrl() != null) {
            System.out.println("  web view loads: " + shadowOf((WebView) view).getLastLoadedUrl());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printUrls(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

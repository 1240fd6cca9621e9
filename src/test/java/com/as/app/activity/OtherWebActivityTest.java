/*
 * Drives OtherWebActivity the way a page would, by sending bridge codes through WebPages.call and
 * then reading back the title bar, the bottom tabs, the activities it starts and the web view's
 * last loaded URL. The screen is started with its own start intent at FIRST with target "_blank".
 * The back test depends on its order of steps: the screen must load SECOND and report the load as
 * finished before the exit control shows and back walks the page history.
 */
package com.as.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.as.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import static com.as.app.activity.WebPages.call;
import static com.as.app.activity.WebPages.loaded;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** OtherWebActivity as the other screens open it: its codes and its own page history. */
@RunWith(RobolectricTestRunner.class)
public class OtherWebActivityTest {
    private static final String FIRST = "http://www.app-host.example/a.htm";
    private static final String SECOND = "http://www.app-host.example/b.htm";
    /**
     * JUnit makes a new test instance for each method, so each test gets a freshly built and
     * set-up activity that has already loaded FIRST.
     */
    private final OtherWebActivity screen = Robolectric.buildActivity(OtherWebActivity.class,
            OtherWebActivity.getStartIntent(RuntimeEnvironment.getApplication(), FIRST, "_blank")).setup().get();

    @Test
    public void titleFromJsonAndTheBackButtonWalksItsHistoryThenCloses() {
        assertEquals(FIRST, loaded(screen.webView));
        // Code 100 sets the title from JSON, and rightclick becomes a javascript: URL that runs
        // when the right text is tapped.
        call(screen, 100, "{'center':'详情','bgcolor':'336699','fontcolor':'ffffff','right':'刷新','rightclick':'reload()'}");
        assertEquals("详情", ((TextView) screen.titleBar.findViewById(R.id.titlebar_center_txt)).getText().toString());
        screen.titleBar.findViewById(R.id.titlebar_right_txt).performClick();
        assertEquals("javascript:reload()", loaded(screen.webView));

        // Returning false lets the web view load SECOND itself, which puts it in the screen's own
        // history for the back steps below.
        assertFalse(shadowOf(screen.webView).getWebViewClient().shouldOverrideUrlLoading(screen.webView, SECOND));
        // Progress 100 reports the load as finished before the exit control is checked.
        shadowOf(screen.webView).getWebChromeClient().onProgressChanged(screen.webView, 100);
        assertEquals(View.VISIBLE, screen.titleBar.getTvExit().getVisibility());
        // The first back returns to FIRST; with no history left, the second back finishes the
        // activity.
        screen.titleBar.performClickBack();
        assertEquals(FIRST, loaded(screen.webView));
        screen.titleBar.performClickBack();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void bottomTabsRedPointsPreviewAndFullScreen() {
        call(screen, 101, "{'bgcolor':'ffffff','index':0,'list':[{'url':'" + SECOND + "'}]}");
        // Code 104 with "0" puts the red dot on the tab at index 0.
        call(screen, 104, "0");
        View tab = ((ViewGroup) screen.findViewById(R.id.bottom_ll)).getChildAt(0);
        assertTrue(tab.findViewById(R.id.tv_red_dot).isShown());
        tab.performClick();
        assertEquals(SECOND, loaded(screen.webView));
        call(screen, 108, "b.jpg");
        // Code 108 starts the image preview with the given name as its url extra; code 107 then
        // hides the title bar.
        assertEquals("b.jpg", shadowOf(screen).getNextStartedActivity().getStringExtra("url"));
        call(screen, 107, null);
        assertFalse(screen.titleBar.isShown());
    }

    @Test
    public void cameraPhotoIsCroppedFromWhereTheCameraSavedIt() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        call(screen, 103, null);
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.sheet_items)).getChildAt(0).performClick();
        Intent camera = shadowOf(screen).getNextStartedActivity();
        // Because the result carries no data, the assertion checks that the crop step takes its
        // input from the EXTRA_OUTPUT Uri the camera intent named.
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, new Intent()); // no Uri in the camera's result
        assertEquals(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), shadowOf(screen).getNextStartedActivity().getData());
    }
}

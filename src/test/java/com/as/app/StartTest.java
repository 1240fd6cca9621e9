/*
 * Checks a second start: LauncherActivity, with first start cleared, moves on to the web shell
 * MainActivity, which loads the home page.
 */
package com.as.app;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.as.app.activity.LauncherActivity;
import com.as.app.activity.MainActivity;
import com.as.app.config.SettingsConfig;
import com.as.app.util.UserUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void secondStartGoesFromLauncherToTheWebShellWhichLoadsTheHomePage() {
        // Cleared so the launcher skips the guide.
        SettingsConfig.saveFirstStart(RuntimeEnvironment.getApplication(), false);
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // 1500 ms of looper time lets the launcher's delayed start run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));

        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Builds the shell from the launcher's own intent so its extras are used.
        MainActivity shell = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        WebView webView = (WebView) shell.findViewById(R.id.web_view);
        assertEquals(UserUtil.getHomePageUrl(), shadowOf(webView).getLastLoadedUrl());
    }
}

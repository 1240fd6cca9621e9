/*
 * Tests LauncherActivity and SplashActivity: the one-time guide, the welcome path, the image and
 * video ad countdown, the ad network splash, the ad shown again when the app returns from the
 * background, and which version infos allow that. The countdown's one-second ticks come from a
 * TestScheduler moved by tick, while delayed main-thread posts move with idle, so the two clocks
 * advance independently. Each started intent is read once through next.
 */
package com.as.app.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.as.app.AsApp;
import com.as.app.R;
import com.as.app.bean.VersionInfo;
import com.as.app.config.SettingsConfig;
import com.as.app.fragment.GuideFragment;
import com.as.app.service.MessageService;
import com.as.app.util.CacheUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {
    /**
     * next reports an intent that has no component by its data string, so this link shows when the
     * ad itself was opened.
     */
    private static final String LINK = "http://ads.example/landing";
    /** Takes the countdown's one-second ticks. */
    private final TestScheduler clock = new TestScheduler();
    private AsApp app;

    @Before
    public void setUp() {
        app = AsApp.getInstance();
        // Every computation scheduler lookup gets this clock, so intervals fire only on tick; the
        // reset in tearDown restores the default.
        RxJavaHooks.setOnComputationScheduler(s -> clock);
        // Not a first start, so no guide unless a test sets it.
        SettingsConfig.saveFirstStart(app, false);
    }

    @After
    public void tearDown() {
        RxJavaHooks.reset();
    }

    /** Each setup and idle moves the clock a few ms on too, so checks keep a margin. */
    private static void idle(long ms) {
        // Moves the looper's clock by ms and runs what falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void tick(long seconds) {
        clock.advanceTimeBy(seconds, TimeUnit.SECONDS);
        // Runs main-looper tasks that are due now, so work reacting to the ticks is visible.
        idle(0);
    }

    private static String next(Activity activity) {
        // Pops the next started intent, so each call sees a new one or null.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getDataString();
    }

    private VersionInfo ad(int adid, int adtype, int adtime, boolean cached) throws Exception {
        VersionInfo info = new VersionInfo();
        info.setAdid(adid);
        info.setAdtype(adtype);
        info.setAdtime(adtime);
        // For example ad(8, 2, 5, true) gives a8.mp4; every other kind gets .png.
        info.setAdurl("http://ads.example/a" + adid + (adtype == 2 ? ".mp4" : ".png"));
        info.setAdlink(LINK);
        if (cached) {
            // createNewFile returns false for an existing file, so cached ads in this class use
            // distinct adids.
            assertTrue(CacheUtils.getAdFileForAdid(info).createNewFile());
        }
        app.setVersionInfo(info);
        return info;
    }

    private static LauncherActivity launch() {
        return Robolectric.buildActivity(LauncherActivity.class).setup().get();
    }

    @Test
    public void firstStartShowsTheGuideOnceAndItsLastPageEntersTheWebShell() {
        SettingsConfig.saveFirstStart(app, true);
        LauncherActivity launcher = launch();
        // The first-start flag is already cleared by the launch itself.
        assertFalse(SettingsConfig.isFirstStart(app));
        idle(1400);
        // No guide at 1400 ms and one by 1600 ms, so it comes at about 1500.
        assertNull(launcher.getFragmentManager().findFragmentById(R.id.container));
        idle(200);
        assertTrue(launcher.getFragmentManager().findFragmentById(R.id.container) instanceof GuideFragment);
        View enter = launcher.findViewById(R.id.btn_enter);
        // Enter stays hidden until page index 2 is shown.
        assertEquals(View.GONE, enter.getVisibility());
        ((ViewPager) launcher.findViewById(R.id.vp_guide)).setCurrentItem(2);
        assertEquals(View.VISIBLE, enter.getVisibility());
        enter.performClick();
        assertEquals(MainActivity.class.getName(), next(launcher));
        assertTrue(launcher.isFinishing());

        LauncherActivity second = launch();
        ImageView welcome = (ImageView) second.findViewById(R.id.iv_launch);
        // Later launches show the welcome image and move on after 1500 ms with no guide.
        assertEquals(R.drawable.welcome, shadowOf(welcome.getDrawable()).getCreatedFromResId());
        idle(1500);
        assertFalse(second.getFragmentManager().findFragmentById(R.id.container) instanceof GuideFragment);
        assertEquals(MainActivity.class.getName(), next(second));
    }

    @Test
    public void cachedImageAdCountsDownAdtimeSecondsAndOpensItsLink() throws Exception {
        ad(7, 1, 3, true);
        LauncherActivity launcher = launch();
        ViewGroup container = (ViewGroup) launcher.findViewById(R.id.container);
        TextView timer = (TextView) launcher.findViewById(R.id.tv_timer);
        // tick(0) shows the first value at once: adtime 3 gives 3.
        tick(0);
        assertEquals("跳过 3", timer.getText().toString());
        idle(1500);
        // Looper time alone does not end an ad countdown.
        assertNull(next(launcher));
        container.getChildAt(0).performClick();
        // Clicking the ad opens its link and leaves the countdown running.
        assertEquals(LINK, next(launcher));
        tick(1);
        assertEquals("跳过 2", timer.getText().toString());
        tick(1);
        assertEquals("跳过 1", timer.getText().toString());
        // Once the display reaches 1 no more ticks are needed: the shell starts between 1400 and
        // 1600 ms of looper time later.
        idle(1400);
        assertNull(next(launcher));
        idle(200);
        assertEquals(MainActivity.class.getName(), next(launcher));
    }

    @Test
    public void aLinkNoAppOpensKeepsTheAdAndLeavingDuringTheCountdownOpensNothing() throws Exception {
        // A link without a scheme; checkActivities(true) makes starting an intent that nothing
        // resolves throw, so the click below must handle that for the test to go on.
        ad(15, 1, 3, true).setAdlink("ads.example/landing");
        ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class).setup();
        shadowOf(app).checkActivities(true);
        ((ViewGroup) controller.get().findViewById(R.id.container)).getChildAt(0).performClick();
        tick(1);
        // Destroyed mid-countdown; the remaining ticks and the welcome delay then start nothing.
        controller.pause().stop().destroy();
        tick(2);
        idle(1500);
        assertNull(next(controller.get()));
    }

    @Test
    public void videoAdPlaysTheCachedFileAndTheTimerGoesOnAtOnce() throws Exception {
        VersionInfo info = ad(8, 2, 5, true);
        LauncherActivity launcher = launch();
        VideoView video = (VideoView) launcher.findViewById(R.id.video_view);
        assertEquals("file://" + CacheUtils.getAdFileForAdid(info).getAbsolutePath(), shadowOf(video).getVideoPath());
        launcher.findViewById(R.id.stub_view).performClick();
        assertEquals(LINK, next(launcher));
        tick(0);
        // The timer acts as a skip button: the shell starts at once.
        launcher.findViewById(R.id.tv_timer).performClick();
        idle(0);
        assertEquals(MainActivity.class.getName(), next(launcher));
        // After the skip, finishing the countdown starts no second shell.
        tick(5);
        idle(1500);
        assertNull(next(launcher));
    }

    @Test
    public void noAdWithoutAdidOrFileOrKnownKindAndTheWelcomeStillGoesOnAfter1500ms() throws Exception {
        // adid 0 with a file, adid 9 with no file, and kind 3 with a file: none of them shows an
        // ad.
        Object[][] cases = {{0, 1, true}, {9, 1, false}, {10, 3, true}};
        for (Object[] c : cases) {
            ad((Integer) c[0], (Integer) c[1], 3, (Boolean) c[2]);
            LauncherActivity launcher = launch();
            assertNull(launcher.findViewById(R.id.tv_timer));
            idle(1500);
            assertEquals(MainActivity.class.getName(), next(launcher));
        }
    }

    @Test
    public void theVersionInfoSavedLastIsRestoredAtStartEvenWithoutAnAd() throws Exception {
        // Two CacheUtils classes save the version info; the one saved last, with no ad, is what
        // onCreate restores.
        com.as.app.utils.CacheUtils.checkIfNeedDownloadAdFile(ad(31, 1, 3, true)); // the other main screen
        CacheUtils.checkIfNeedDownloadAdFile(new VersionInfo()); // then the web shell, the ad dropped
        app.onCreate();
        assertEquals(0, app.getVersionInfo().getAdid());
        assertNull(launch().findViewById(R.id.tv_timer));
    }

    @Test
    public void adNetworkSplashOnlyWithChannel1AppIdAndShowId() throws Exception {
        String[][] cases = {{"1", "app", "show"}, {"2", "app", "show"}, {"1", "", "show"}, {"1", "app", null}};
        for (String[] c : cases) {
            VersionInfo info = ad(0, 1, 3, false);
            info.setAdchannel(Integer.parseInt(c[0]));
            info.setAdappid(c[1]);
            info.setAdshowid(c[2]);
            LauncherActivity launcher = launch();
            // Identity check: only the first case, channel 1 with both ids, uses the ad network.
            boolean network = c == cases[0];
            // That case finishes at once and starts SplashActivity; the others take the welcome
            // path.
            assertEquals(network, launcher.isFinishing());
            idle(1500);
            assertEquals(network ? SplashActivity.class.getName() : MainActivity.class.getName(), next(launcher));
        }
    }

    @Test
    public void adNetworkSplashGoesToTheOtherMainScreenWithTheLinkOnlyWhenClicked() throws Exception {
        VersionInfo info = ad(0, 1, 3, false);
        info.setAdchannel(1);
        info.setAdappid("app");
        info.setAdshowid("show");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(View.GONE, splash.findViewById(R.id.iv_splash_holder).getVisibility());
        // Unclicked, the splash goes to com.as.app.MainActivity after 6000 ms with no enter url.
        idle(6000);
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(com.as.app.MainActivity.class.getName(), main.getComponent().getClassName());
        assertNull(main.getStringExtra(com.as.app.MainActivity.EXTRA_ENTER_URL));

        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ((ViewGroup) splash.findViewById(R.id.splash_container)).getChildAt(0).performClick();
        main = shadowOf(splash).getNextStartedActivity();
        assertEquals(LINK, main.getStringExtra(com.as.app.MainActivity.EXTRA_ENTER_URL));
        assertTrue(splash.isFinishing());
    }

    private void setImportance(int importance) {
        // A single running-process entry for this app with the given importance.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null);
        process.importance = importance;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
    }

    @Test
    public void backFromTheBackgroundShowsTheAdAgainThenReturnsAndPushPollsOnlyMeanwhile() throws Exception {
        ad(11, 1, 1, true);
        // Push is on, so MessageService runs while the app is in the background.
        SettingsConfig.putBoolean(app, "push_switch", true);
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        shadowOf(app).getNextStoppedService(); // the first resume after the start stops it too
        assertNull(shadowOf(app).getNextStartedService());
        setImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        screen.pause().stop();
        // Stopping while the process is cached starts the service.
        assertEquals(MessageService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        setImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        screen.restart().resume();
        // Back in the foreground the service stops and the screen starts LauncherActivity again.
        assertEquals(MessageService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        Intent splashAgain = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(LauncherActivity.class.getName(), splashAgain.getComponent().getClassName());

        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, splashAgain).setup().get();
        tick(0);
        assertEquals("跳过 1", ((TextView) launcher.findViewById(R.id.tv_timer)).getText().toString());
        idle(1500);
        assertTrue(launcher.isFinishing());
        // The repeat launcher finishes after 1500 ms without starting anything, returning to the
        // screen below.
        assertNull(next(launcher));
    }

    @Test
    public void splashAgainOnlyWithAnAdToShowAndNotOverASplash() throws Exception {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        app.setVersionInfo(null);
        // Null with no version info, for an uncached image, for kind 3 and when the caller is a
        // launcher itself; only the cached video gives an intent.
        assertNull(LauncherActivity.getShowSplashIntent(screen));
        ad(12, 1, 3, false);
        assertNull(LauncherActivity.getShowSplashIntent(screen));
        ad(13, 3, 3, true);
        assertNull(LauncherActivity.getShowSplashIntent(screen));
        ad(14, 2, 3, true);
        assertNotNull(LauncherActivity.getShowSplashIntent(screen));
        assertNull(LauncherActivity.getShowSplashIntent(launch()));
        VersionInfo info = ad(0, 1, 3, false);
        info.setAdchannel(1);
        info.setAdappid("app");
        info.setAdshowid("show");
        // Ad network settings give a SplashActivity intent even with adid 0 and no cached file.
        Intent intent = LauncherActivity.getShowSplashIntent(screen);
        assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        idle(6000);
        // A splash opened this way only finishes after 6000 ms and starts nothing.
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}

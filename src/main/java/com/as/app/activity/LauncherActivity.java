/*
 * Entry screen that chooses between the ad network's splash, the first-run guide and the main
 * screen. onCreate hands off to SplashActivity and finishes when VersionInfo selects ad channel 1
 * with both ids set. Otherwise it shows a welcome image, or on first start an empty container, and
 * posts a delayed message to DelayHandler. When a cached ad file exists, an image or video ad
 * replaces the container and a skip countdown runs for the ad's seconds. The pending message is
 * then cancelled, so the countdown's end or the skip button decides when transitionToActivity
 * runs. When launched with EXTRA_SPLASH_ONLY, it only finishes instead of opening MainActivity.
 */
package com.as.app.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.as.app.AsApp;
import com.as.app.R;
import com.as.app.config.SettingsConfig;
import com.as.app.bean.VersionInfo;
import com.as.app.fragment.GuideFragment;
import com.as.app.util.CacheUtils;
import com.as.app.util.ScreenUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class LauncherActivity extends Activity {
    /**
     * Message codes handled by DelayHandler: open the next activity, or show the guide fragment.
     */
    private static final int MSG_GOTO_ACTIVITY = 0;
    private static final int MSG_GOTO_GUIDE = 1;
    /** Set by getShowSplashIntent: when done, the splash closes instead of opening the main screen. */
    public static final String EXTRA_SPLASH_ONLY = "extra_splash_only";
    private DelayHandler mHandler;
    private VideoView mVideoView;
    private Subscription timerSubscription;
    private TextView tvTimer;
    private VersionInfo versionInfo;
    private boolean isShowing = false;
    /**
     * Elapsed countdown time in milliseconds, used as the video seek position when the screen
     * resumes.
     */
    private int currentPosition = 0;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_launcher);
        this.versionInfo = AsApp.getInstance().getVersionInfo();
        // Falls through to the local launch screen unless the ad channel is 1 and both the ad app
        // id and show id are non-empty.
        if (this.versionInfo == null || this.versionInfo.getAdchannel() != 1 || TextUtils.isEmpty(this.versionInfo.getAdappid()) || TextUtils.isEmpty(this.versionInfo.getAdshowid())) {
            showLaunchScreen();
            return;
        }
        startActivity(new Intent(this, SplashActivity.class));
        finish();
    }

    private void showLaunchScreen() {
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.container);
        this.mHandler = new DelayHandler(this);
        // First start: the container is emptied and the guide is shown after 1.5 s. The flag is
        // saved at once, so the guide comes only once, even if the app is closed during the delay.
        if (SettingsConfig.isFirstStart(this)) {
            frameLayout.removeAllViews();
            this.mHandler.sendEmptyMessageDelayed(MSG_GOTO_GUIDE, 1500L);
            SettingsConfig.saveFirstStart(this, false);
        } else {
            ((ImageView) findViewById(R.id.iv_launch)).setImageResource(R.drawable.welcome);
            this.mHandler.sendEmptyMessageDelayed(MSG_GOTO_ACTIVITY, 1500L);
        }
        // Checked after the delayed message is posted. Because showAdFile cancels that message, a
        // first start with an ad present goes to the main screen when the countdown ends, not to
        // the guide.
        File adFile = CacheUtils.getAdFileForAdid(AsApp.getInstance().getVersionInfo());
        if (adFile != null && adFile.exists()) {
            showAdFile(adFile, AsApp.getInstance().getVersionInfo());
        }
    }

    private void showAdFile(File file, final VersionInfo info) {
        try {
            // With an adid of 0 or less nothing changes, and the 1.5 s message still navigates.
            if (info.getAdid() > 0) {
                this.versionInfo = info;
                FrameLayout frameLayout = (FrameLayout) findViewById(R.id.container);
                frameLayout.removeAllViews();
                if (info.getAdtype() == 1) {
                    ImageView imageView = new ImageView(this);
                    imageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                    frameLayout.addView(imageView);
                    // Type 1 is an image loaded by Universal Image Loader from the local file;
                    // tapping it opens the ad link.
                    ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(file.getAbsolutePath()), imageView);
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            LauncherActivity.this.openAdURL(info.getAdlink());
                        }
                    });
                } else if (info.getAdtype() == 2) {
                    // Type 2 plays the video from the file; taps are handled on the view with id
                    // stub_view in the same layout.
                    View layoutVideoView = LayoutInflater.from(this).inflate(R.layout.layout_video_view, null);
                    VideoView videoView = (VideoView) layoutVideoView.findViewById(R.id.video_view);
                    videoView.setVideoPath(ImageDownloader.Scheme.FILE.wrap(file.getAbsolutePath()));
                    videoView.start();
                    videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                            // Returning true marks the error as handled, so VideoView shows no
                            // error dialog; the countdown still drives navigation.
                            return true;
                        }
                    });
                    View coverView = layoutVideoView.findViewById(R.id.stub_view);
                    layoutVideoView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                    frameLayout.addView(layoutVideoView);
                    this.mVideoView = videoView;
                    coverView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            LauncherActivity.this.openAdURL(info.getAdlink());
                        }
                    });
                } else {
                    // Any other ad type leaves the container emptied but the message still
                    // pending, so the screen stays blank until the navigation 1.5 s after launch.
                    return;
                }
                View timerView = LayoutInflater.from(this).inflate(R.layout.view_timer, null);
                this.tvTimer = (TextView) timerView.findViewById(R.id.tv_timer);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.RIGHT;
                layoutParams.topMargin = ScreenUtils.dip2px(this, 40.0f);
                layoutParams.rightMargin = ScreenUtils.dip2px(this, 20.0f);
                frameLayout.addView(timerView, layoutParams);
                this.tvTimer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Skip navigates now and unsubscribes, so the countdown's completion
                        // cannot post a second navigation.
                        LauncherActivity.this.mHandler.sendEmptyMessage(MSG_GOTO_ACTIVITY);
                        LauncherActivity.this.timerSubscription.unsubscribe();
                    }
                });
                startTimerCount(0);
                // Removes the 1.5 s message posted by showLaunchScreen, so only the countdown or
                // the skip button moves on.
                this.mHandler.removeCallbacksAndMessages(null);
            }
        } catch (Throwable e) {
            // If building the ad fails before the pending message is removed, the original 1.5 s
            // navigation still happens.
            e.printStackTrace();
        }
    }

    /**
     * Counts down from the ad's adtime minus startSecond. interval emits 0, 1, 2 and so on each
     * second, starting at once, and limit stops after that many ticks. With adtime 5 and
     * startSecond 0, the label shows 5, 4, 3, 2, 1 at 0 to 4 s, completion follows the fifth tick,
     * and navigation is posted 1.5 s later, about 5.5 s after the ad appeared.
     */
    private void startTimerCount(final int startSecond) {
        if (this.versionInfo != null && this.tvTimer != null) {
            this.timerSubscription = Observable.interval(0L, 1L, TimeUnit.SECONDS).limit(this.versionInfo.getAdtime() - startSecond).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Long>() {
                @Override
                public void onCompleted() {
                    LauncherActivity.this.mHandler.sendEmptyMessageDelayed(MSG_GOTO_ACTIVITY, 1500L);
                }

                @Override
                public void onError(Throwable e) {
                }

                @Override
                public void onNext(Long tick) {
                    // Ticks are whole seconds, so the stored position is a multiple of 1000 ms.
                    LauncherActivity.this.currentPosition = (int) (tick.longValue() * 1000);
                    LauncherActivity.this.tvTimer.setText("跳过 " + (LauncherActivity.this.versionInfo.getAdtime() - tick.longValue() - startSecond));
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing here and restarting in onResume keeps the ad video from playing while the screen
        // is hidden.
        if (this.mVideoView != null) {
            this.mVideoView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.mVideoView != null) {
            this.mVideoView.start();
            // Seeks to the elapsed countdown time rather than the player's own position, so the
            // video resumes near where the countdown stands.
            this.mVideoView.seekTo(this.currentPosition);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.mVideoView != null) {
            this.mVideoView.stopPlayback();
        }
        if (this.timerSubscription != null) {
            // Stops the countdown, so its end posts no navigation after destroy.
            this.timerSubscription.unsubscribe();
        }
        // Drops any pending navigation, so the handler does not start another screen after this
        // one is gone.
        if (this.mHandler != null) {
            this.mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Called by AsLifecycleCallbacks when the app comes back from the background: the intent that
     * shows the splash again (the ad network's splash, or this screen with the cached ad), or null
     * when there is no ad to show or a splash screen is itself the one resumed.
     */
    public static Intent getShowSplashIntent(Activity activity) {
        VersionInfo info = AsApp.getInstance().getVersionInfo();
        if (info == null || activity instanceof LauncherActivity || activity instanceof SplashActivity) {
            return null;
        }
        Intent intent;
        if (info.getAdchannel() == 1 && !TextUtils.isEmpty(info.getAdappid()) && !TextUtils.isEmpty(info.getAdshowid())) {
            intent = new Intent(activity, SplashActivity.class);
        } else {
            File adFile = CacheUtils.getAdFileForAdid(info);
            // A splash is reopened only for ad types 1 and 2 with a positive adid and an existing
            // cached file; otherwise the method returns null.
            if (info.getAdid() <= 0 || (info.getAdtype() != 1 && info.getAdtype() != 2) || adFile == null || !adFile.exists()) {
                return null;
            }
            intent = new Intent(activity, LauncherActivity.class);
        }
        return intent.putExtra(EXTRA_SPLASH_ONLY, true);
    }

    private void openAdURL(String adlink) {
        if (!TextUtils.isEmpty(adlink)) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(adlink)));
            } catch (ActivityNotFoundException e) {
                // No app opens this link (e.g. it has no scheme): the ad stays as it is.
                e.printStackTrace();
            }
        }
    }

    /**
     * commitAllowingStateLoss is used because the delayed message can arrive after the state has
     * been saved.
     */
    private final void addFragment(Fragment fragment, int transit) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.container, fragment);
        transaction.setTransition(transit);
        transaction.commitAllowingStateLoss();
    }

    public void transitionToActivity() {
        // Shown again on return from the background: the screen the user left is still below.
        if (getIntent().getBooleanExtra(EXTRA_SPLASH_ONLY, false)) {
            finish();
            return;
        }
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Holds the activity weakly, so a pending delayed message does not keep a finished activity
     * alive; messages that arrive after it is collected are ignored.
     */
    private static class DelayHandler extends Handler {
        private WeakReference<LauncherActivity> reference;

        public DelayHandler(LauncherActivity launcherActivity) {
            this.reference = new WeakReference<>(launcherActivity);
        }

        @Override
        public void handleMessage(Message message) {
            LauncherActivity launcherActivity = this.reference.get();
            if (launcherActivity != null) {
                if (message.what == MSG_GOTO_ACTIVITY) {
                    launcherActivity.transitionToActivity();
                } else if (message.what == MSG_GOTO_GUIDE) {
                    // Shows GuideFragment in the container; no further message is posted here.
                    launcherActivity.addFragment(GuideFragment.newInstance(), FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                }
            }
        }
    }
}

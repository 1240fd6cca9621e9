package com.as.app.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.adnetwork.splash.SplashAd;
import com.adnetwork.splash.SplashAdListener;
import com.as.app.AsApp;
import com.as.app.MainActivity;
import com.as.app.R;
import com.as.app.bean.VersionInfo;

/**
 * The ad network's splash, opened by LauncherActivity when the version info names the network
 * (adchannel 1 with adappid and adshowid). When the ad is over it starts com.as.app.MainActivity,
 * passing the ad link when the ad was clicked. Opened by LauncherActivity.getShowSplashIntent on
 * return from the background, it closes instead and opens a clicked ad's link itself.
 */
public class SplashActivity extends Activity implements SplashAdListener {
    private VersionInfo versionInfo;
    private SplashAd splashAd;
    private boolean adClicked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        versionInfo = AsApp.getInstance().getVersionInfo();
        if (versionInfo == null) {
            goNext();
            return;
        }
        splashAd = new SplashAd(this, (ViewGroup) findViewById(R.id.splash_container),
                versionInfo.getAdappid(), versionInfo.getAdshowid(), this);
        splashAd.show();
    }

    @Override
    public void onAdShown() {
        findViewById(R.id.iv_splash_holder).setVisibility(View.GONE);
    }

    @Override
    public void onAdClicked() {
        adClicked = true;
    }

    @Override
    public void onAdDismissed() {
        goNext();
    }

    @Override
    public void onNoAd(String reason) {
        goNext();
    }

    private void goNext() {
        String adlink = adClicked ? versionInfo.getAdlink() : null;
        if (!getIntent().getBooleanExtra(LauncherActivity.EXTRA_SPLASH_ONLY, false)) {
            Intent intent = new Intent(this, MainActivity.class);
            if (!TextUtils.isEmpty(adlink)) {
                intent.putExtra(MainActivity.EXTRA_ENTER_URL, adlink);
            }
            startActivity(intent);
        } else if (!TextUtils.isEmpty(adlink)) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(adlink)));
            } catch (ActivityNotFoundException e) {
                // No app opens this link (e.g. it has no scheme).
                e.printStackTrace();
            }
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (splashAd != null) {
            splashAd.destroy();
        }
    }
}

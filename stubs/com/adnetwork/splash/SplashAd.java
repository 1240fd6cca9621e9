/*
 * Stand-in for an ad network's splash-ad SDK (the network the version info names with adchannel 1,
 * adappid and adshowid). Plain and offline: it shows a plain ad view in the given container with a
 * "跳过 N" countdown of SHOW_SECONDS and reports shown, clicked and dismissed to its listener.
 */
package com.adnetwork.splash;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class SplashAd {
    private static final int SHOW_SECONDS = 5;

    private final Activity activity;
    private final ViewGroup container;
    private final String appId;
    private final String positionId;
    private final SplashAdListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private TextView skipView;
    private int remaining;
    private boolean finished;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (remaining <= 0) {
                dismiss();
                return;
            }
            skipView.setText("跳过 " + remaining);
            remaining--;
            handler.postDelayed(this, 1000L);
        }
    };

    public SplashAd(Activity activity, ViewGroup container, String appId, String positionId, SplashAdListener listener) {
        this.activity = activity;
        this.container = container;
        this.appId = appId;
        this.positionId = positionId;
        this.listener = listener;
    }

    public void show() {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(positionId)) {
            listener.onNoAd("no app id or position id");
            return;
        }
        TextView adView = new TextView(activity);
        adView.setText("广告");
        adView.setTextSize(32f);
        adView.setTextColor(Color.WHITE);
        adView.setBackgroundColor(0xFF3F51B5);
        adView.setGravity(Gravity.CENTER);
        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!finished) {
                    listener.onAdClicked();
                    dismiss();
                }
            }
        });
        skipView = new TextView(activity);
        skipView.setTextColor(Color.WHITE);
        skipView.setBackgroundColor(0x99000000);
        skipView.setPadding(24, 12, 24, 12);
        skipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        FrameLayout.LayoutParams skipParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT);
        skipParams.setMargins(0, 48, 48, 0);
        container.addView(adView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(skipView, skipParams);
        listener.onAdShown();
        remaining = SHOW_SECONDS;
        tick.run();
    }

    /** Stops the countdown without reporting, e.g. when the screen showing the ad is destroyed. */
    public void destroy() {
        finished = true;
        handler.removeCallbacks(tick);
    }

    private void dismiss() {
        if (!finished) {
            destroy();
            listener.onAdDismissed();
        }
    }
}

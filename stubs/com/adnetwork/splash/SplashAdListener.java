/*
 * Stand-in for an ad network's splash-ad SDK (the network the version info names with adchannel 1,
 * adappid and adshowid): the listener its splash ad reports to.
 */
package com.adnetwork.splash;

public interface SplashAdListener {
    /** The ad view is on screen. */
    void onAdShown();

    /** The user tapped the ad; onAdDismissed follows. */
    void onAdClicked();

    /** The ad is over: its time ran out, it was skipped or clicked. */
    void onAdDismissed();

    /** No ad can be shown (no app id or position id); nothing follows. */
    void onNoAd(String reason);
}

package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;

import standin.AdPlaceholder;

/**
 * Stand-in for AppLovin MAX's interstitial (not served): a load reports a placeholder ad loaded at
 * once; showAd reports it displayed, then hidden.
 */
public class MaxInterstitialAd implements MaxAd {

    private final String adUnitId;
    private MaxAdViewAdListener listener;
    private boolean ready;

    public MaxInterstitialAd(String adUnitId, Activity activity) {
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        ready = true;
        AdPlaceholder.log("applovin", "interstitial loaded", adUnitId);
        if (listener != null) {
            listener.onAdLoaded(this);
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void showAd() {
        ready = false;
        AdPlaceholder.log("applovin", "interstitial shown", adUnitId);
        if (listener != null) {
            listener.onAdDisplayed(this);
            // Hidden follows displayed at once here; the real ad reports hidden only when the user
            // closes it.
            listener.onAdHidden(this);
        }
    }
}

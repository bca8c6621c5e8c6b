package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;

import standin.AdPlaceholder;

/**
 * Stand-in for Google Mobile Ads' interstitial (the called API is not served): a load reports a
 * placeholder ad loaded at once; show reports it shown, then dismissed.
 */
public class InterstitialAd {

    private final String adUnitId;
    private FullScreenContentCallback callback;

    private InterstitialAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback loadCallback) {
        AdPlaceholder.log("admob", "interstitial loaded", adUnitId);
        loadCallback.onAdLoaded(new InterstitialAd(adUnitId));
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity) {
        AdPlaceholder.log("admob", "interstitial shown", adUnitId);
        if (callback != null) {
            callback.onAdShowedFullScreenContent();
            // Dismissed follows shown at once here; the real ad is dismissed only when the user
            // closes it.
            callback.onAdDismissedFullScreenContent();
        }
    }
}

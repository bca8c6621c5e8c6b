package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;

import standin.AdPlaceholder;

/**
 * Stand-in for the IronSource mediation SDK (not served): createBanner, loadBanner (the placeholder
 * box, then the listener's onBannerAdLoaded), destroyBanner; loadInterstitial,
 * setInterstitialListener, showInterstitial (the listener's onInterstitialAdOpened, then
 * onInterstitialAdClosed; with none loaded, onInterstitialAdShowFailed). A load reports on the main
 * thread right after the call, to the listener set by then.
 */
public class IronSource {

    private static InterstitialListener interstitialListener;
    private static boolean interstitialReady;

    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        return new IronSourceBannerLayout(activity, size);
    }

    /**
     * The placeholder is filled and onBannerAdLoaded is sent before this returns, whereas the
     * IronSource SDK loads the banner over the network and reports later.
     */
    public static void loadBanner(IronSourceBannerLayout banner) {
        AdPlaceholder.fillBanner(banner, "iron", "banner", 320, banner.size.height);
        if (banner.listener != null) {
            banner.listener.onBannerAdLoaded();
        }
    }

    public static void destroyBanner(IronSourceBannerLayout banner) {
        if (banner != null) {
            banner.removeAllViews();
        }
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void loadInterstitial() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                interstitialReady = true;
                AdPlaceholder.log("iron", "interstitial loaded", "interstitial");
                if (interstitialListener != null) {
                    interstitialListener.onInterstitialAdReady();
                }
            }
        });
    }

    public static void showInterstitial() {
        if (!interstitialReady) {
            if (interstitialListener != null) {
                interstitialListener.onInterstitialAdShowFailed(new IronSourceError());
            }
            return;
        }
        interstitialReady = false;
        AdPlaceholder.log("iron", "interstitial shown", "interstitial");
        if (interstitialListener != null) {
            interstitialListener.onInterstitialAdOpened();
            interstitialListener.onInterstitialAdClosed();
        }
    }
}

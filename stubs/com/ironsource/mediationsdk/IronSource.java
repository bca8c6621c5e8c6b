package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;

import standin.AdPlaceholder;

/**
 * Stand-in for the IronSource mediation SDK (not served). The callers use the SDK's short names,
 * kept here: a creates a banner, e loads it (the placeholder box, then the listener's p), b
 * destroys it; o loads an interstitial, k sets the interstitial listener, h shows the loaded
 * interstitial (the listener's c, then l; with none loaded, a). A load reports on the main thread
 * right after the call, to the listener set by then.
 */
public class IronSource {

    private static InterstitialListener interstitialListener;
    private static boolean interstitialReady;

    public static IronSourceBannerLayout a(Activity activity, ISBannerSize size) {
        return new IronSourceBannerLayout(activity, size);
    }

    public static void e(IronSourceBannerLayout banner) {
        AdPlaceholder.fillBanner(banner, "iron", "banner", 320, banner.size.height);
        if (banner.listener != null) {
            banner.listener.p();
        }
    }

    public static void b(IronSourceBannerLayout banner) {
        if (banner != null) {
            banner.removeAllViews();
        }
    }

    public static void k(InterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void o() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                interstitialReady = true;
                AdPlaceholder.log("iron", "interstitial loaded", "interstitial");
                if (interstitialListener != null) {
                    interstitialListener.i();
                }
            }
        });
    }

    public static void h() {
        if (!interstitialReady) {
            if (interstitialListener != null) {
                interstitialListener.a(new IronSourceError());
            }
            return;
        }
        interstitialReady = false;
        AdPlaceholder.log("iron", "interstitial shown", "interstitial");
        if (interstitialListener != null) {
            interstitialListener.c();
            interstitialListener.l();
        }
    }
}

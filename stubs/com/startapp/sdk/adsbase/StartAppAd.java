package com.startapp.sdk.adsbase;

import android.content.Context;

import standin.AdPlaceholder;

/**
 * Stand-in for StartApp's full-screen ad (not served): showAd reports a placeholder ad shown,
 * then closed, in the log. The constructor touches nothing, since callers build it before their
 * activity has a context.
 */
public class StartAppAd {

    public StartAppAd(Context context) {
    }

    public void showAd() {
        AdPlaceholder.log("startapp", "interstitial shown", "");
        AdPlaceholder.log("startapp", "interstitial closed", "");
    }
}

package com.startapp.sdk.ads.nativead;

import android.content.Context;

import com.startapp.sdk.adsbase.Ad;
import com.startapp.sdk.adsbase.adlisteners.AdEventListener;

import java.util.ArrayList;

import standin.AdPlaceholder;

/**
 * Stand-in for StartApp's native ad loader (not served): a load brings the asked number of
 * placeholder ads at once.
 */
public class StartAppNativeAd extends Ad {

    private final ArrayList<NativeAdDetails> ads = new ArrayList<>();

    public StartAppNativeAd(Context context) {
    }

    /**
     * The listener is called before this returns, and onFailedToReceiveAd is never called, whereas
     * StartApp loads asynchronously and can fail.
     */
    public void loadAd(NativeAdPreferences preferences, AdEventListener listener) {
        ads.clear();
        for (int i = 0; i < preferences.adsNumber; i++) {
            ads.add(new NativeAdDetails());
        }
        AdPlaceholder.log("startapp", "native loaded", "");
        listener.onReceiveAd(this);
    }

    public ArrayList<NativeAdDetails> getNativeAds() {
        return ads;
    }
}

package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

import standin.AdPlaceholder;

/**
 * Stand-in for Google Mobile Ads' native ad loader (the called API is not served): a load reports
 * one placeholder native ad at once.
 */
public class AdLoader {

    private final String adUnitId;
    private final NativeAd.OnNativeAdLoadedListener listener;

    private AdLoader(String adUnitId, NativeAd.OnNativeAdLoadedListener listener) {
        this.adUnitId = adUnitId;
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        AdPlaceholder.log("admob", "native loaded", adUnitId);
        listener.onNativeAdLoaded(new NativeAd("Ad", "admob " + adUnitId, "Open"));
    }

    public static class Builder {
        private final String adUnitId;
        private NativeAd.OnNativeAdLoadedListener listener;

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withAdListener(AdListener adListener) {
            // The listener is dropped, so no failure, click or impression is ever reported, unlike
            // the real loader.
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            // Options are ignored.
            return this;
        }

        public AdLoader build() {
            return new AdLoader(adUnitId, listener);
        }
    }
}

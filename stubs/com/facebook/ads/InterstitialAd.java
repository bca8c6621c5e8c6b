package com.facebook.ads;

import android.content.Context;

import standin.AdPlaceholder;

/**
 * Stand-in for Facebook Audience Network's interstitial (not served): a load reports a placeholder
 * ad loaded at once; show reports it displayed, then dismissed.
 */
public class InterstitialAd implements Ad {

    private final String placementId;
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public InterstitialAdLoadConfigBuilder buildLoadAdConfig() {
        return new InterstitialAdLoadConfigBuilder();
    }

    public void loadAd(InterstitialLoadAdConfig config) {
        listener = config.listener;
        AdPlaceholder.log("fan", "interstitial loaded", placementId);
        if (listener != null) {
            // Called synchronously here; the real load reports later.
            listener.onAdLoaded(this);
        }
    }

    public void show() {
        AdPlaceholder.log("fan", "interstitial shown", placementId);
        if (listener != null) {
            listener.onInterstitialDisplayed(this);
            // Dismissed follows displayed at once here; the real ad is dismissed only when the
            // user closes it.
            listener.onInterstitialDismissed(this);
        }
    }

    public static class InterstitialLoadAdConfig {
        private final InterstitialAdListener listener;

        private InterstitialLoadAdConfig(InterstitialAdListener listener) {
            this.listener = listener;
        }
    }

    public static class InterstitialAdLoadConfigBuilder {
        private InterstitialAdListener listener;

        public InterstitialAdLoadConfigBuilder withAdListener(InterstitialAdListener listener) {
            this.listener = listener;
            return this;
        }

        public InterstitialLoadAdConfig build() {
            return new InterstitialLoadAdConfig(listener);
        }
    }
}

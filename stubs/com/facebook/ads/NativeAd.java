package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

import standin.AdPlaceholder;

/**
 * Stand-in for Facebook Audience Network's native ad (not served): a load reports one placeholder
 * ad, with plain texts, loaded at once.
 */
public class NativeAd extends NativeAdBase {

    private final String placementId;

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public NativeAdLoadConfigBuilder buildLoadAdConfig() {
        return new NativeAdLoadConfigBuilder();
    }

    public void loadAd(NativeLoadAdConfig config) {
        AdPlaceholder.log("fan", "native loaded", placementId);
        if (config.listener != null) {
            config.listener.onAdLoaded(this);
        }
    }

    public void unregisterView() {
    }

    /**
     * Empty here, so no click or impression is reported; the real ad binds these views.
     */
    public void registerViewForInteraction(View view, MediaView mediaView, List<View> clickableViews) {
    }

    public String getAdvertiserName() {
        return "Ad";
    }

    public String getAdBodyText() {
        return "fan " + placementId;
    }

    public String getAdSocialContext() {
        return "";
    }

    public boolean hasCallToAction() {
        return true;
    }

    public String getAdCallToAction() {
        return "Open";
    }

    public String getSponsoredTranslation() {
        return "Sponsored";
    }
}

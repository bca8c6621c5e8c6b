package com.applovin.mediation.ads;

import android.app.Activity;
import android.widget.FrameLayout;

import standin.AdPlaceholder;

/**
 * Stand-in for AppLovin MAX's banner view (not served): a load shows the placeholder box at once;
 * there is nothing to refresh.
 */
public class MaxAdView extends FrameLayout {

    private final String adUnitId;

    public MaxAdView(String adUnitId, Activity activity) {
        super(activity);
        this.adUnitId = adUnitId;
    }

    public void loadAd() {
        AdPlaceholder.fillBanner(this, "applovin", adUnitId, 320, 50);
    }

    /**
     * Empty here; the real view resumes auto-refresh.
     */
    public void startAutoRefresh() {
    }
}

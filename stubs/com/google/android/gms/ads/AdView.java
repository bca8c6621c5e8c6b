package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

import standin.AdPlaceholder;

/**
 * Stand-in for Google Mobile Ads' banner view (the called API is not served): a load shows the
 * placeholder box at once. The unit id and size must be set first, as with the real view.
 */
public class AdView extends FrameLayout {

    private String adUnitId;
    private AdSize adSize;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void loadAd(AdRequest request) {
        if (adUnitId == null || adSize == null) {
            throw new IllegalStateException("The ad size and ad unit ID must be set before loadAd is called.");
        }
        // Filled at once; the real view loads asynchronously.
        AdPlaceholder.fillBanner(this, "admob", adUnitId, adSize.width, adSize.height);
    }
}

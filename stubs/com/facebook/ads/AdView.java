package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

import standin.AdPlaceholder;

/**
 * Stand-in for Facebook Audience Network's banner view (not served): a load shows the placeholder
 * box at once.
 */
public class AdView extends FrameLayout implements Ad {

    private final String placementId;
    private final AdSize adSize;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        this.adSize = adSize;
    }

    public void loadAd() {
        // Always 320 wide; the real banner spans its parent's width.
        AdPlaceholder.fillBanner(this, "fan", placementId, 320, adSize.height);
    }
}

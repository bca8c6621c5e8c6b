package com.startapp.sdk.ads.banner;

import android.content.Context;
import android.widget.FrameLayout;

import standin.AdPlaceholder;

/** Stand-in for StartApp's banner view (not served): a load shows the placeholder box at once. */
public class Banner extends FrameLayout {

    public Banner(Context context) {
        super(context);
    }

    public void loadAd() {
        AdPlaceholder.fillBanner(this, "startapp", "", 320, 50);
    }
}

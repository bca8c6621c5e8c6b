package com.startapp.sdk.ads.nativead;

import android.graphics.Bitmap;
import android.view.View;

/** Stand-in for StartApp's native ad (not served): plain texts and a one-colour image. */
public class NativeAdDetails {

    private final Bitmap image;

    NativeAdDetails() {
        image = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        image.eraseColor(0xFFFFD54F);
    }

    public Bitmap getImageBitmap() {
        return image;
    }

    public String getTitle() {
        return "Ad";
    }

    public String getDescription() {
        return "startapp";
    }

    public boolean isApp() {
        return true;
    }

    /**
     * This does nothing here, whereas StartApp registers the view so that taps on it open the ad
     * and impressions are counted.
     */
    public void registerViewForInteraction(View view) {
    }
}

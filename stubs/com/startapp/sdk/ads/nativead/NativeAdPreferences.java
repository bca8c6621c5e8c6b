package com.startapp.sdk.ads.nativead;

/** Stand-in for StartApp's native ad preferences (not served): how many ads a load brings. */
public class NativeAdPreferences {

    int adsNumber = 1;

    public NativeAdPreferences setAdsNumber(int adsNumber) {
        this.adsNumber = adsNumber;
        return this;
    }

    /**
     * Both image settings are ignored here, whereas StartApp uses them to decide on image download
     * and size.
     */
    public NativeAdPreferences setAutoBitmapDownload(boolean autoBitmapDownload) {
        return this;
    }

    public NativeAdPreferences setPrimaryImageSize(int size) {
        return this;
    }
}

package com.google.android.gms.ads.nativead;

/** Stand-in for Google Mobile Ads' native ad options (the called API is not served): none set. */
public class NativeAdOptions {

    public static class Builder {
        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}

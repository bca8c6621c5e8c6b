package com.google.android.gms.ads.nativead;

/** Stand-in for Google Mobile Ads' native ad (the called API is not served): its texts. */
public class NativeAd {

    private final String headline, body, callToAction;

    /**
     * The real NativeAd is abstract; only the SDK creates one.
     */
    public NativeAd(String headline, String body, String callToAction) {
        this.headline = headline;
        this.body = body;
        this.callToAction = callToAction;
    }

    public String getHeadline() {
        return headline;
    }

    public String getBody() {
        return body;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}

package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads' full-screen ad callback (the called API is not served). */
public abstract class FullScreenContentCallback {

    public void onAdShowedFullScreenContent() {
    }

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }
}

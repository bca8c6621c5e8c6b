package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads' AdListener (the called API is not served). */
public abstract class AdListener {

    public void onAdFailedToLoad(LoadAdError error) {
    }
}

package com.google.android.gms.ads.initialization;

/** Stand-in for Google Mobile Ads' initialisation listener (the called API is not served). */
public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}

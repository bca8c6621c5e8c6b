package com.google.android.gms.ads.initialization;

/** Stand-in for Google Mobile Ads' initialisation status (the called API is not served). */
public interface InitializationStatus {
}

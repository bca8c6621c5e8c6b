package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads' LoadAdError (the called API is not served). */
public class LoadAdError extends AdError {
}

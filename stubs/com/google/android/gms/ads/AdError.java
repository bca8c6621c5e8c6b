package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads' AdError (the called API is not served). */
public class AdError {
}

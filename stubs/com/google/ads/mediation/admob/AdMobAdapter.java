package com.google.ads.mediation.admob;

/**
 * Stand-in for Google Mobile Ads' AdMob adapter (not served): only its class names the extras
 * bundle of an AdRequest.
 */
public class AdMobAdapter {
}

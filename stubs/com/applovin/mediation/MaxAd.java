package com.applovin.mediation;

/** Stand-in for AppLovin MAX's ad (not served). */
public interface MaxAd {
}

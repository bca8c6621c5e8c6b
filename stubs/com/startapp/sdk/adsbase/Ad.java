package com.startapp.sdk.adsbase;

/** Stand-in for StartApp's ad base class (not served). */
public class Ad {
}

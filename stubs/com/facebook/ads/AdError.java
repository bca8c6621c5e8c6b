package com.facebook.ads;

/** Stand-in for Facebook Audience Network's AdError (not served). */
public class AdError {
}

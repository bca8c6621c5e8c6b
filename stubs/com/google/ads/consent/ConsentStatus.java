package com.google.ads.consent;

/** Stand-in for Google's consent SDK's status (not served). */
public enum ConsentStatus {
    /**
     * The real enum also has PERSONALIZED.
     */
    UNKNOWN, NON_PERSONALIZED
}

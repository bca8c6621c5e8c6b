package com.google.ads.consent;

import android.content.Context;

/**
 * Stand-in for Google's consent SDK (not served): no consent form runs here, so the status stays
 * UNKNOWN, which the callers treat as personalised.
 */
public class ConsentInformation {

    private static ConsentInformation instance;

    public static synchronized ConsentInformation getInstance(Context context) {
        if (instance == null) {
            instance = new ConsentInformation();
        }
        return instance;
    }

    public ConsentStatus getConsentStatus() {
        // The real SDK returns the last stored status.
        return ConsentStatus.UNKNOWN;
    }
}

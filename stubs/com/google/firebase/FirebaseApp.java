package com.google.firebase;

import android.content.Context;

/**
 * Stand-in for Firebase's app registry (firebase-common, which no registry serves): it keeps the
 * application context that the remote-config stand-in reads its resources and settings from.
 */
public class FirebaseApp {

    private static FirebaseApp defaultApp;
    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context;
    }

    /** One default app per application; a call from the same application returns the same app. */
    public static synchronized FirebaseApp initializeApp(Context context) {
        Context application = context.getApplicationContext();
        // A different application context replaces the default app here; the real call keeps
        // returning the first one.
        if (defaultApp == null || defaultApp.context != application) {
            defaultApp = new FirebaseApp(application);
        }
        return defaultApp;
    }

    public static synchronized FirebaseApp getInstance() {
        if (defaultApp == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized: call FirebaseApp.initializeApp(Context) first");
        }
        return defaultApp;
    }

    public Context getApplicationContext() {
        return context;
    }
}

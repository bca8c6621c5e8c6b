/*
 * Splash screen that prepares Firebase Remote Config and mobile ads, then moves on to the main
 * screen. It sets fetch settings and defaults, starts a fetch-and-activate, and begins loading an
 * interstitial. A 3500 ms timer then shows the ad if one is ready, or goes straight on otherwise.
 * The exits through the ad callbacks, a load failure and the timer end in goToMain, which the
 * mainStarted flag limits to one launch.
 */
package com.selletra.lagunostalgia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.startapp.sdk.adsbase.StartAppAd;

public class SplashActivity extends Activity {

    /**
     * Static so other screens can read config values through it once this activity has set it up.
     */
    public static FirebaseRemoteConfig remoteConfig;
    InterstitialAd interstitialAd;
    private boolean mainStarted;

    public SplashActivity() {
        // Built before onCreate runs; the instance is not kept.
        new StartAppAd(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_activity);

        FirebaseApp.initializeApp(this);

        setupRemoteConfig();
        fetchRemoteConfig();

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus status) {
            }
        });

        loadInterstitial();
    }

    private void setupRemoteConfig() {
        remoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings.Builder builder = new FirebaseRemoteConfigSettings.Builder();
        // Cached values are reused for up to an hour before a new fetch goes to the server; the
        // XML defaults apply until a fetch activates.
        builder.setMinimumFetchIntervalInSeconds(3600L);
        FirebaseRemoteConfigSettings configSettings = builder.build();
        remoteConfig.setConfigSettingsAsync(configSettings);
        remoteConfig.setDefaultsAsync(R.xml.defaults);
    }

    private void fetchRemoteConfig() {
        // Passing the activity scopes the listener to it, so the listener is removed when the
        // activity stops. The Boolean result, only logged, tells whether activated values changed.
        remoteConfig.fetchAndActivate().addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(Task<Boolean> task) {
                if (task.isSuccessful()) {
                    boolean updated = task.getResult();
                    Log.d("RemoteConfigFragment", "Config params updated: " + updated);
                }
            }
        });
    }

    private void loadInterstitial() {
        String interstitialId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(this, interstitialId, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                // Kept for the timer to show; both ways the full-screen ad can end clear it and
                // continue to the main screen.
                interstitialAd = ad;
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        interstitialAd = null;
                        goToMain();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        interstitialAd = null;
                        goToMain();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // A failed load moves on at once rather than waiting for the timer; the later
                // timer call then finds mainStarted set and returns.
                interstitialAd = null;
                goToMain();
            }
        });

        // Created in onCreate on the main thread, so the timeout runs there.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // An ad is only shown at the 3500 ms mark, and not once the user has backed out.
                // One that loads after this point is never shown, because the main screen has
                // already been opened.
                if (interstitialAd != null && !isFinishing()) {
                    interstitialAd.show(SplashActivity.this);
                } else {
                    goToMain();
                }
            }
        }, 3500);
    }

    private void goToMain() {
        // the load failure and the timeout can both get here; open the main screen only once, and
        // not after the user has backed out of the splash
        if (mainStarted || isFinishing()) {
            return;
        }
        mainStarted = true;
        Intent intent = new Intent(SplashActivity.this, MainSelleTra.class);
        startActivity(intent);
        finish();
    }
}

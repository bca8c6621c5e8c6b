/*
 * Picks, per ad placement, which network serves banners and interstitials, using Firebase Remote
 * Config string values such as "admob", "iron", "applovin", "startapp" or "fan". onCreate sets up
 * Remote Config with in-app defaults and starts an asynchronous fetch-and-activate. It then reads
 * the currently active values into static fields and the click interval right away. Subclasses
 * call the load methods to preload ads or to place banners in the layout view with id adView, and
 * call the show methods on user actions. Both show methods share one counter, so an interstitial
 * appears only on every clickInterval-th call. AdMob requests follow the stored consent status.
 */
package com.selletra.lagunostalgia;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.BannerListener;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.startapp.sdk.ads.banner.Banner;
import com.startapp.sdk.adsbase.StartAppAd;

import java.util.concurrent.TimeUnit;

public class AdActivity extends Activity {

    /**
     * Set in initRemoteConfig and read by every selector method, so onCreate must run before any
     * of them.
     */
    public static FirebaseRemoteConfig remoteConfig;
    /**
     * Copied from Remote Config once in onCreate; clickLimit holds the raw string that is parsed
     * into clickInterval.
     */
    public static String initSdk, clickLimit, ironKey, applovinBannerId, applovinInterId;
    public static String admobBannerId = "YOUR_ADMOB_BANNER_AD_UNIT_ID";
    public static String admobInterId = "YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID";
    /**
     * Holds a loaded AdMob interstitial until it is shown or fails; null means no ad is ready,
     * which showAdMobInterstitial checks before showing.
     */
    private InterstitialAd admobInterstitial;
    private AdView admobBanner;
    private MaxInterstitialAd applovinInterstitial;
    private MaxAdView applovinBanner;
    /**
     * Counts consecutive AppLovin interstitial load failures to size the retry delay; reset to
     * zero when a load succeeds.
     */
    private int loadRetryCount;
    public IronSourceBannerLayout ironBanner;
    public com.facebook.ads.AdView fanBanner;
    public com.facebook.ads.InterstitialAd fanInterstitial;
    /**
     * Built during instance initialization with this activity as its context.
     */
    private StartAppAd startAppAd = new StartAppAd(this);
    /**
     * clickInterval is set only in onCreate; adCounter is shared by showInterMainAd and
     * showInterLaguAd, so calls to both advance one count.
     */
    int clickInterval, adCounter = 0;

    /**
     * Creates a new AdMob banner, inserts it as the first child of the adView layout and loads it
     * with the AdMobAdapter extras bundle.
     */
    private void loadNonPersonalizedBanner() {
        // "npa" = "1" requests non-personalized ads
        Bundle extras = new Bundle();
        extras.putString("npa", "1");
        RelativeLayout adLayout = findViewById(R.id.adView);
        admobBanner = new AdView(this);
        admobBanner.setAdUnitId(admobBannerId);
        adLayout.addView(admobBanner, 0);
        AdRequest adRequest =
                new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();
        // The size is set before loadAd and depends on the current screen width in dp.
        AdSize adSize = getAdaptiveBannerSize();
        admobBanner.setAdSize(adSize);
        admobBanner.loadAd(adRequest);
    }

    /**
     * Same steps as loadNonPersonalizedBanner, but with a plain request that carries no extras.
     */
    private void loadPersonalizedBanner() {
        RelativeLayout adLayout = findViewById(R.id.adView);
        admobBanner = new AdView(this);
        admobBanner.setAdUnitId(admobBannerId);
        adLayout.addView(admobBanner, 0);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        AdSize adSize = getAdaptiveBannerSize();
        admobBanner.setAdSize(adSize);
        admobBanner.loadAd(adRequest);
    }

    /**
     * The 3600 second minimum fetch interval means a fetchAndActivate within an hour of the last
     * fetch uses cached values instead of the network. Values from R.xml.defaults apply until a
     * fetch is activated. Both setter calls are asynchronous.
     */
    private void initRemoteConfig() {
        remoteConfig = FirebaseRemoteConfig.getInstance();

        FirebaseRemoteConfigSettings.Builder builder = new FirebaseRemoteConfigSettings.Builder();

        builder.setMinimumFetchIntervalInSeconds(3600);
        FirebaseRemoteConfigSettings configSettings = builder.build();

        remoteConfig.setConfigSettingsAsync(configSettings);
        remoteConfig.setDefaultsAsync(R.xml.defaults);
    }

    /**
     * Only NON_PERSONALIZED takes the "npa" path; every other status, including unknown, gets a
     * personalized request.
     */
    private void loadAdMobBanner() {
        ConsentInformation consentInformation =
                ConsentInformation.getInstance(AdActivity.this);
        ConsentStatus consentStatus = consentInformation.getConsentStatus();
        if (consentStatus == ConsentStatus.NON_PERSONALIZED) {
            loadNonPersonalizedBanner();
        } else {
            loadPersonalizedBanner();
        }
    }

    /**
     * The Facebook unit id comes from the banner_unit_fb key; the banner has a fixed 50 dp height
     * and is appended after any existing children.
     */
    private void loadFanBanner() {
        String bannerKey = remoteConfig.getString("banner_unit_fb");
        RelativeLayout adLayout = findViewById(R.id.adView);
        fanBanner = new com.facebook.ads.AdView(this, bannerKey, com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        adLayout.addView(fanBanner);
        fanBanner.loadAd();
    }

    /**
     * Builds a full-width ironSource banner at index 0 of the adView layout. Its listener acts
     * only when a load succeeds, by making the banner visible, and ignores all other events.
     */
    private void loadIronBanner() {
        RelativeLayout adLayout = findViewById(R.id.adView);
        ironBanner = IronSource.createBanner(this, ISBannerSize.BANNER);
        RelativeLayout.LayoutParams params = new RelativeLayout.
                LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        adLayout.addView(ironBanner, 0, params);
        // The listener is attached before loadBanner so that the load result is delivered to it.
        ironBanner.setBannerListener(new BannerListener() {
            @Override
            public void onBannerAdLoaded() {
                ironBanner.setVisibility(View.VISIBLE);
            }

            @Override
            public void onBannerAdClicked() {

            }

            @Override
            public void onBannerAdScreenPresented() {

            }

            @Override
            public void onBannerAdLoadFailed(IronSourceError ironSourceError) {

            }

            @Override
            public void onBannerAdScreenDismissed() {

            }

            @Override
            public void onBannerAdLeftApplication() {

            }
        });
        IronSource.loadBanner(ironBanner);
    }

    /**
     * Adds a full-width StartApp banner, centered horizontally, after the existing children and
     * asks it to load itself.
     */
    private void loadStartAppBanner() {
        RelativeLayout adLayout = findViewById(R.id.adView);
        Banner startAppBanner = new Banner(this);
        RelativeLayout.LayoutParams bannerParameters =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
        bannerParameters.addRule(RelativeLayout.CENTER_HORIZONTAL);
        adLayout.addView(startAppBanner, bannerParameters);
        startAppBanner.loadAd();
    }

    /**
     * Runs in the background, and the completion callback only logs whether new values were
     * activated. It does not reassign the fields that onCreate has already read. Binding the
     * listener to this activity ties its delivery to the activity's lifecycle.
     */
    private void fetchRemoteConfig() {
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

    /**
     * Converts the screen width from pixels to dp, because the anchored adaptive size takes a
     * width in dp. For example, 1080 px at density 2.75 gives 392.7, which the int cast truncates
     * to 392.
     */
    private AdSize getAdaptiveBannerSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = outMetrics.density;
        int adWidthPixels = outMetrics.widthPixels;
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(AdActivity.this, adWidth);
    }

    /**
     * Does nothing when no ad has loaded yet; it does not start a load.
     */
    private void showAdMobInterstitial() {
        if (admobInterstitial != null) {
            admobInterstitial.show(AdActivity.this);
        }
    }

    /**
     * Loads a new Facebook interstitial on each call, with the unit id from the inter_unit_fb key.
     * The ad is shown as soon as it loads, so it appears after the load delay. Errors and other
     * events are ignored.
     */
    private void loadFanInterstitial() {
        String interKey = remoteConfig.getString("inter_unit_fb");
        fanInterstitial = new com.facebook.ads.InterstitialAd(this, interKey);
        InterstitialAdListener listener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
                fanInterstitial.show();
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }

        };
        com.facebook.ads.InterstitialAd.InterstitialLoadAdConfig loadAdConfig = fanInterstitial.buildLoadAdConfig().withAdListener(listener).build();
        fanInterstitial.loadAd(loadAdConfig);
    }

    /**
     * Starts an ironSource interstitial load and registers a listener that shows the ad once it is
     * ready; load and show failures are ignored.
     */
    private void loadIronInterstitial() {
        IronSource.loadInterstitial();
        IronSource.setInterstitialListener(new InterstitialListener() {
            @Override
            public void onInterstitialAdLoadFailed(IronSourceError ironSourceError) {

            }

            @Override
            public void onInterstitialAdReady() {
                IronSource.showInterstitial();
            }

            @Override
            public void onInterstitialAdClicked() {

            }

            @Override
            public void onInterstitialAdShowFailed(IronSourceError ironSourceError) {

            }

            @Override
            public void onInterstitialAdShowSucceeded() {
                IronSource.showInterstitial();
            }

            @Override
            public void onInterstitialAdOpened() {

            }

            @Override
            public void onInterstitialAdClosed() {

            }
        });
    }

    /**
     * Makes no load request here; what appears depends on the StartApp object's own state.
     */
    private void showStartAppAd() {
        startAppAd.showAd();
    }

    /**
     * Applies the same consent rule as loadAdMobBanner, this time to interstitial requests.
     */
    private void loadAdMobInterstitial() {
        ConsentInformation consentInformation =
                ConsentInformation.getInstance(AdActivity.this);
        ConsentStatus consentStatus = consentInformation.getConsentStatus();
        if (consentStatus == ConsentStatus.NON_PERSONALIZED) {
            loadNonPersonalizedInterstitial();
        } else {
            loadPersonalizedInterstitial();
        }
    }

    /**
     * On a successful load, the ad is stored and given a full-screen callback. Dismissing the ad
     * clears it and starts the next load through loadAdMobInterstitial, so a fresh ad is ready for
     * the next show. A show failure or a load failure only clears the field and does not retry.
     */
    private void loadNonPersonalizedInterstitial() {
        Bundle extras = new Bundle();
        extras.putString("npa", "1");
        AdRequest adRequest =
                new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();
        InterstitialAd.load(AdActivity.this, admobInterId, adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        admobInterstitial = interstitialAd;
                        admobInterstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // The field is cleared before reloading so that a show call
                                // arriving in between finds null instead of the dismissed ad.
                                admobInterstitial = null;
                                loadAdMobInterstitial();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
                                admobInterstitial = null;
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {

                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        admobInterstitial = null;
                    }
                });
    }

    /**
     * Follows the same load, store, reload-on-dismiss lifecycle as
     * loadNonPersonalizedInterstitial, with a request that carries no extras.
     */
    private void loadPersonalizedInterstitial() {
        AdRequest adRequest =
                new AdRequest.Builder()
                        .build();
        InterstitialAd.load(AdActivity.this, admobInterId, adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        admobInterstitial = interstitialAd;
                        admobInterstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                admobInterstitial = null;
                                loadAdMobInterstitial();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
                                admobInterstitial = null;
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        admobInterstitial = null;
                    }
                });
    }

    /**
     * Creates a new MAX interstitial on each call, attaches the listener and starts the first
     * load. A hidden ad or a display failure triggers a reload, so another ad is prepared for the
     * next show.
     */
    public void loadApplovinInterstitial() {
        applovinInterstitial = new MaxInterstitialAd(applovinInterId, this);
        MaxAdViewAdListener adListener = new MaxAdViewAdListener() {
            @Override
            public void onAdDisplayFailed(final MaxAd ad, final int errorCode) {
                applovinInterstitial.loadAd();
            }

            @Override
            public void onAdHidden(final MaxAd ad) {
                applovinInterstitial.loadAd();
            }

            @Override
            public void onAdClicked(final MaxAd ad) {
            }

            @Override
            public void onAdCollapsed(final MaxAd ad) {
            }

            @Override
            public void onAdDisplayed(final MaxAd ad) {
            }

            @Override
            public void onAdExpanded(final MaxAd ad) {
            }

            @Override
            public void onAdLoadFailed(final String adUnitId, final int errorCode) {
                loadRetryCount++;

                // Exponential backoff, capped at 2^6 seconds
                long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, loadRetryCount)));

                // The Handler posts to the looper of the thread running this callback, and the
                // retry reloads the same interstitial object. For example, a third consecutive
                // failure gives loadRetryCount 3, so the delay is 2^3 = 8 s (8000 ms). From the
                // sixth failure on, the delay stays at 64 s.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        applovinInterstitial.loadAd();
                    }
                }, delayMillis);
            }

            @Override
            public void onAdLoaded(final MaxAd ad) {
                // After a success, the next run of failures starts again at a 2 second delay.
                loadRetryCount = 0;
            }
        };
        applovinInterstitial.setListener(adListener);
        applovinInterstitial.loadAd();
    }

    /**
     * Increments the shared counter and acts only when it is a multiple of clickInterval; for
     * example, with an interval of 3 the ad appears on calls 3, 6 and 9. The network comes from
     * the inter_main_21 key. The admob, applovin and startapp branches show ads that are already
     * held, while iron and fan load first and show when the ad arrives. Any other value shows
     * nothing, but the call still counts.
     */
    public void showInterMainAd() {
        String adBehaviour = remoteConfig.getString("inter_main_21");
        adCounter++;
        if (adCounter % clickInterval == 0) {
            if (adBehaviour.equals("admob")) {
                showAdMobInterstitial();
            } else if (adBehaviour.equals("iron")) {
                loadIronInterstitial();
            } else if (adBehaviour.equals("applovin")) {
                showApplovinInterstitial();
            } else if (adBehaviour.equals("startapp")) {
                showStartAppAd();
            } else if (adBehaviour.equals("fan")) {
                loadFanInterstitial();
            }
        }
    }

    /**
     * Works like showInterMainAd but reads the inter_lagu key. It advances the same adCounter, so
     * the two methods share one cadence.
     */
    public void showInterLaguAd() {
        String adBehaviour = remoteConfig.getString("inter_lagu");
        adCounter++;
        if (adCounter % clickInterval == 0) {
            if (adBehaviour.equals("admob")) {
                showAdMobInterstitial();
            } else if (adBehaviour.equals("iron")) {
                loadIronInterstitial();
            } else if (adBehaviour.equals("applovin")) {
                showApplovinInterstitial();
            } else if (adBehaviour.equals("startapp")) {
                showStartAppAd();
            } else if (adBehaviour.equals("fan")) {
                loadFanInterstitial();
            }
        }
    }

    /**
     * Chooses the banner network from the banner_offline key; an unrecognised value leaves the
     * layout without a banner.
     */
    public void loadOfflineBanner() {
        String adBehaviour = remoteConfig.getString("banner_offline");
        if (adBehaviour.equals("admob")) {
            loadAdMobBanner();
        } else if (adBehaviour.equals("iron")) {
            loadIronBanner();
        } else if (adBehaviour.equals("applovin")) {
            loadApplovinBanner();
        } else if (adBehaviour.equals("startapp")) {
            loadStartAppBanner();
        } else if (adBehaviour.equals("fan")) {
            loadFanBanner();
        }
    }

    /**
     * The banner fills the full width at a fixed height from R.dimen.banner_height, is appended to
     * the adView layout, and starts auto-refresh after its first load request.
     */
    public void loadApplovinBanner() {
        RelativeLayout adLayout = findViewById(R.id.adView);
        applovinBanner = new MaxAdView(applovinBannerId, this);
        int height = getResources().getDimensionPixelSize(R.dimen.banner_height);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
        applovinBanner.setLayoutParams(rlp);
        adLayout.addView(applovinBanner);
        applovinBanner.loadAd();
        applovinBanner.setVisibility(View.VISIBLE);
        applovinBanner.startAutoRefresh();
    }

    /**
     * Acts only when init_sdk_21 was "iron", so onCreate must have set initSdk before this is
     * called.
     */
    public void destroyIronBanner() {
        if (initSdk.equals("iron"))
            IronSource.destroyBanner(ironBanner);
    }

    /**
     * Values are read right after the asynchronous setup and fetch start, so on this launch they
     * come from the defaults or from a fetch activated earlier. The jml_klik value must parse as
     * an integer, or Integer.parseInt throws a NumberFormatException.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initRemoteConfig();
        fetchRemoteConfig();
        initSdk = remoteConfig.getString("init_sdk_21");
        ironKey = remoteConfig.getString("ironkey");
        clickLimit = remoteConfig.getString("jml_klik");
        clickInterval = Integer.parseInt(clickLimit);
        applovinBannerId = remoteConfig.getString("applovinbannerid");
        applovinInterId = remoteConfig.getString("applovininterid");
    }

    /**
     * Shows the ad only when MAX reports one as ready. loadApplovinInterstitial must have created
     * the object first.
     */
    public void showApplovinInterstitial() {
        if (applovinInterstitial.isReady()) {
            applovinInterstitial.showAd();
        }
    }

    /**
     * The preload action is chosen by the load_inter_main_21 key. The startapp and fan branches do
     * nothing here, and an unrecognised value does nothing as well.
     */
    public void loadInterMainAd() {
        String adBehaviour = remoteConfig.getString("load_inter_main_21");
        if (adBehaviour.equals("admob")) {
            loadAdMobInterstitial();
        } else if (adBehaviour.equals("iron")) {
            IronSource.showInterstitial();
        } else if (adBehaviour.equals("applovin")) {
            loadApplovinInterstitial();
        } else if (adBehaviour.equals("startapp")) {

        } else if (adBehaviour.equals("fan")) {

        }
    }

    /**
     * Works the same way as loadInterMainAd, but the choice comes from the load_inter_lagu key.
     */
    public void loadInterLaguAd() {
        String adBehaviour = remoteConfig.getString("load_inter_lagu");
        if (adBehaviour.equals("admob")) {
            loadAdMobInterstitial();
        } else if (adBehaviour.equals("iron")) {
            IronSource.showInterstitial();
        } else if (adBehaviour.equals("applovin")) {
            loadApplovinInterstitial();
        } else if (adBehaviour.equals("startapp")) {

        } else if (adBehaviour.equals("fan")) {

        }
    }

}

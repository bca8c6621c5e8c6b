package com.ironsource.mediationsdk.sdk;

import com.ironsource.mediationsdk.logger.IronSourceError;

/**
 * Stand-in for IronSource's interstitial listener (not served), with the SDK's short names: i the
 * ad is ready, g(error) its load failed, c it opened, l it closed, a(error) it could not be
 * shown; p (show succeeded) and onInterstitialAdClicked are never sent by this stand-in.
 */
public interface InterstitialListener {

    void i();

    void g(IronSourceError error);

    void c();

    void l();

    void a(IronSourceError error);

    void p();

    void onInterstitialAdClicked();
}

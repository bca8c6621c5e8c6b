package com.ironsource.mediationsdk.sdk;

import com.ironsource.mediationsdk.logger.IronSourceError;

/**
 * Stand-in for IronSource's banner listener (not served), with the SDK's short names: p the
 * banner loaded, b(error) its load failed; n, f, o, h are the click and screen reports, which
 * this stand-in never sends.
 */
public interface BannerListener {

    void p();

    void b(IronSourceError error);

    void n();

    void f();

    void o();

    void h();
}

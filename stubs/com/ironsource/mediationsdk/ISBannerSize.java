package com.ironsource.mediationsdk;

/**
 * Stand-in for IronSource's banner sizes (not served). The callers use the SDK's short names,
 * kept here: f is the standard 50 dp banner.
 */
public class ISBannerSize {

    public static final ISBannerSize f = new ISBannerSize(50);

    final int height;

    private ISBannerSize(int height) {
        this.height = height;
    }
}

package com.ironsource.mediationsdk;

/**
 * Stand-in for IronSource's banner sizes (not served): BANNER is the standard 50 dp banner.
 */
public class ISBannerSize {

    public static final ISBannerSize BANNER = new ISBannerSize(50);

    final int height;

    private ISBannerSize(int height) {
        this.height = height;
    }
}

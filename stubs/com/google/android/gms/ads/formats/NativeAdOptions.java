// Stand-in for AdMob (Google Mobile Ads): the options that a native ad request carries.
package com.google.android.gms.ads.formats;

public final class NativeAdOptions {
    public static final int ADCHOICES_TOP_LEFT = 0;
    public static final int ADCHOICES_TOP_RIGHT = 1;
    public static final int ADCHOICES_BOTTOM_RIGHT = 2;
    public static final int ADCHOICES_BOTTOM_LEFT = 3;

    private final boolean returnUrlsForImageAssets;
    private final int adChoicesPlacement;

    /**
     * AdMob builds these options only through NativeAdOptions.Builder; this stub takes both values
     * directly.
     */
    public NativeAdOptions(boolean returnUrlsForImageAssets, int adChoicesPlacement) {
        this.returnUrlsForImageAssets = returnUrlsForImageAssets;
        this.adChoicesPlacement = adChoicesPlacement;
    }

    public boolean shouldReturnUrlsForImageAssets() {
        return returnUrlsForImageAssets;
    }

    public int getAdChoicesPlacement() {
        return adChoicesPlacement;
    }
}

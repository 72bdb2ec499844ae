// Stand-in for AdMob (Google Mobile Ads): the mapper of an app-install native ad.
package com.google.android.gms.ads.mediation;

import com.google.android.gms.ads.formats.NativeAd;

public class NativeAppInstallAdMapper extends NativeAdMapper {
    private NativeAd.Image icon;
    private Double starRating;

    public final void setIcon(NativeAd.Image icon) { this.icon = icon; }
    public final NativeAd.Image getIcon() { return icon; }

    public final void setStarRating(Double starRating) { this.starRating = starRating; }
    public final Double getStarRating() { return starRating; }
}

// Stand-in for AdMob (Google Mobile Ads): the mapper of a content native ad.
package com.google.android.gms.ads.mediation;

import com.google.android.gms.ads.formats.NativeAd;

public class NativeContentAdMapper extends NativeAdMapper {
    private String advertiser;
    private NativeAd.Image logo;

    public final void setAdvertiser(String advertiser) { this.advertiser = advertiser; }
    public final String getAdvertiser() { return advertiser; }

    public final void setLogo(NativeAd.Image logo) { this.logo = logo; }
    public final NativeAd.Image getLogo() { return logo; }
}

/*
 * Maps a Flurry ad to an AdMob app-install ad. The factory fills its text and image fields.
 * trackView hands the rendered view to Flurry and adds an AdChoices icon, and untrackView removes
 * both.
 */
package com.google.ads.mediation.flurry.impl;

import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.mediation.NativeAppInstallAdMapper;

import fgl.com.flurry.android.ads.FlurryAdNative;
import fgl.com.flurry.android.ads.FlurryAdNativeAsset;

final class FlurryAppInstallAdMapper extends NativeAppInstallAdMapper {

    /**
     * Kept for trackView and untrackView; the options decide where the AdChoices icon sits.
     */
    final FlurryAdNative flurryAd;
    final FlurryAdNativeAsset brandingLogoAsset;
    final NativeAdOptions adOptions;

    /**
     * Null until the first trackView. Each call replaces it, so untrackView removes the icon from
     * the latest call.
     */
    private ImageView adChoicesView;

    FlurryAppInstallAdMapper(FlurryAdNative flurryAd, FlurryAdNativeAsset brandingLogoAsset, NativeAdOptions adOptions) {
        this.flurryAd = flurryAd;
        this.brandingLogoAsset = brandingLogoAsset;
        this.adOptions = adOptions;
    }


    @Override
    public final void trackView(View view) {
        flurryAd.setTrackingView(view);

        // A fresh icon view is made per tracking call, using the tracked view's context.
        adChoicesView = new ImageView(view.getContext());
        FlurryAdMapperFactory.placeAdChoicesIcon(view, adChoicesView, brandingLogoAsset, adOptions);
    }

    @Override
    public final void untrackView(View view) {
        flurryAd.removeTrackingView();
        FlurryAdMapperFactory.removeAdChoicesIcon(view, adChoicesView);
    }
}

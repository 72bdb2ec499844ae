/*
 * Maps a Flurry ad to an AdMob content ad. The factory fills its text, image and logo fields.
 * trackView gives the view to Flurry and places an AdChoices icon, and untrackView reverses both.
 */
package com.google.ads.mediation.flurry.impl;

import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.mediation.NativeContentAdMapper;

import fgl.com.flurry.android.ads.FlurryAdNative;
import fgl.com.flurry.android.ads.FlurryAdNativeAsset;

final class FlurryContentAdMapper extends NativeContentAdMapper {

    /**
     * Kept for tracking calls; the branding logo becomes the AdChoices image and the options set
     * its corner.
     */
    final FlurryAdNative flurryAd;
    final FlurryAdNativeAsset brandingLogoAsset;
    final NativeAdOptions adOptions;

    /**
     * Null until trackView runs; replaced on every call, so untrackView targets the most recent
     * icon.
     */
    private ImageView adChoicesView;

    FlurryContentAdMapper(FlurryAdNative flurryAd, FlurryAdNativeAsset brandingLogoAsset, NativeAdOptions adOptions) {
        this.flurryAd = flurryAd;
        this.brandingLogoAsset = brandingLogoAsset;
        this.adOptions = adOptions;
    }

    @Override
    public final void trackView(View view) {
        flurryAd.setTrackingView(view);

        // A new icon per call, created in the tracked view's context.
        adChoicesView = new ImageView(view.getContext());
        FlurryAdMapperFactory.placeAdChoicesIcon(view, adChoicesView, brandingLogoAsset, adOptions);
    }

    @Override
    public final void untrackView(View view) {
        flurryAd.removeTrackingView();
        FlurryAdMapperFactory.removeAdChoicesIcon(view, adChoicesView);
    }
}

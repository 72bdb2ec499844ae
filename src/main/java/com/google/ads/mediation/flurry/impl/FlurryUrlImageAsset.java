package com.google.ads.mediation.flurry.impl;

import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.google.android.gms.ads.formats.NativeAd;

import fgl.com.flurry.android.ads.FlurryAdNativeAsset;

/**
 * Image given by its URL alone, for requests whose options ask for URLs instead of loaded images.
 */
final class FlurryUrlImageAsset extends NativeAd.Image {
    final FlurryAdNativeAsset flurryAsset;

    FlurryUrlImageAsset(FlurryAdNativeAsset flurryAsset) {
        this.flurryAsset = flurryAsset;
    }

    @Override
    public final Drawable getDrawable() {
        // Always null: the image behind the URL is never loaded here.
        return null;
    }

    @Override
    public final Uri getUri() {
        // A new Uri from the asset's value on each call.
        return Uri.parse(flurryAsset.getValue());
    }

    @Override
    public final double getScale() {
        return 1.0;
    }
}

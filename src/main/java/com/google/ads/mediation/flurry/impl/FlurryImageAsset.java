/*
 * An AdMob native image backed by a Flurry asset whose value is used as a URI string. The drawable
 * is decoded through the content resolver on every getDrawable call.
 */
package com.google.ads.mediation.flurry.impl;

import android.content.ContentResolver;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.google.android.gms.ads.formats.NativeAd;

import fgl.com.flurry.android.ads.FlurryAdNativeAsset;

final class FlurryImageAsset extends NativeAd.Image {
    final FlurryAdNativeAsset flurryAsset;
    final ContentResolver contentResolver;

    FlurryImageAsset(FlurryAdNativeAsset flurryAsset, ContentResolver contentResolver) {
        this.flurryAsset = flurryAsset;
        this.contentResolver = contentResolver;
    }

    @Override
    public final Drawable getDrawable() {
        // Returns null when the stream cannot be opened, which imagesLoaded treats as a failed
        // first image.
        return FlurryAdMapperFactory.loadDrawable(flurryAsset.getValue(), contentResolver);
    }

    @Override
    public final Uri getUri() {
        return Uri.parse(flurryAsset.getValue());
    }

    @Override
    public final double getScale() {
        // A fixed scale of 1.0 is reported for every image.
        return 1.0;
    }
}

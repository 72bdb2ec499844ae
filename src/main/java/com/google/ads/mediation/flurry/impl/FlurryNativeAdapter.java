/*
 * Fetches a Flurry native ad for the ad space named in AdMob's server parameters and reports the
 * outcome to AdMob's listener. requestNativeAd builds a FlurryAdNative, keeps it in flurryAd,
 * attaches a listener and only then starts the fetch. On success the mapper is built on a new
 * thread and handed to onAdLoaded from that thread; on error the request is reported as no fill.
 * onDestroy releases the ad of the latest request.
 */
package com.google.ads.mediation.flurry.impl;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.mediation.MediationNativeAdapter;
import com.google.android.gms.ads.mediation.MediationNativeListener;
import com.google.android.gms.ads.mediation.NativeAdMapper;
import com.google.android.gms.ads.mediation.NativeMediationAdRequest;

import fgl.com.flurry.android.ads.FlurryAdNative;
import fgl.com.flurry.android.ads.FlurryAdNativeListener;

/**
 * The adapter that AdMob creates for a Flurry native ad: it fetches the ad of the Flurry ad space
 * that AdMob's server parameters name, and hands AdMob the mapper that FlurryAdMapperFactory makes
 * of it.
 */
public final class FlurryNativeAdapter implements MediationNativeAdapter {

    static final String AD_SPACE_PARAMETER = "adSpaceName";

    /**
     * Overwritten by each request, so onDestroy releases only the most recent ad.
     */
    private FlurryAdNative flurryAd;

    @Override
    public void requestNativeAd(Context context,
                                final MediationNativeListener listener,
                                Bundle serverParameters,
                                NativeMediationAdRequest mediationAdRequest,
                                Bundle mediationExtras) {
        final ContentResolver resolver = context.getContentResolver();
        // May be null, as when the tests pass no options; it is handed to createMapper unchanged.
        final NativeAdOptions adOptions = mediationAdRequest.getNativeAdOptions();

        // A server parameter bundle without this key gives null here, and that null goes to
        // FlurryAdNative unchanged.
        flurryAd = new FlurryAdNative(context, serverParameters.getString(AD_SPACE_PARAMETER));
        flurryAd.setListener(new FlurryAdNativeListener() {
            @Override
            public void onFetched(final FlurryAdNative fan) {
                // createMapper loads the images, so it runs off the main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final NativeAdMapper mapper;
                        try {
                            mapper = FlurryAdMapperFactory.createMapper(fan, resolver, adOptions);
                        } catch (RuntimeException e) {
                            listener.onAdFailedToLoad(FlurryNativeAdapter.this, AdRequest.ERROR_CODE_INTERNAL_ERROR);
                            return;
                        }
                        listener.onAdLoaded(FlurryNativeAdapter.this, mapper);
                    }
                }).start();
            }

            @Override
            public void onError(FlurryAdNative fan) {
                // fan is not inspected: every Flurry error is reported as no fill.
                listener.onAdFailedToLoad(FlurryNativeAdapter.this, AdRequest.ERROR_CODE_NO_FILL);
            }
        });
        flurryAd.fetchAd();
    }

    @Override
    public void onDestroy() {
        if (flurryAd != null) {
            flurryAd.destroy();
        }
    }
}

// Stand-in for AdMob (Google Mobile Ads): what AdMob hands an adapter to hear of the ad it asked for.
package com.google.android.gms.ads.mediation;

/**
 * AdMob's also has click, open and impression callbacks.
 */
public interface MediationNativeListener {
    void onAdLoaded(MediationNativeAdapter adapter, NativeAdMapper mapper);

    void onAdFailedToLoad(MediationNativeAdapter adapter, int errorCode);
}

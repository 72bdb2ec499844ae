// Stand-in for AdMob (Google Mobile Ads): the native ad request that AdMob hands an adapter.
package com.google.android.gms.ads.mediation;

import com.google.android.gms.ads.formats.NativeAdOptions;

public interface NativeMediationAdRequest {
    NativeAdOptions getNativeAdOptions();
}

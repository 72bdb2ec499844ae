// Stand-in for AdMob (Google Mobile Ads): the type of the adapter that AdMob creates and asks for a native ad.
package com.google.android.gms.ads.mediation;

import android.content.Context;
import android.os.Bundle;

/**
 * AdMob's adds onPause and onResume.
 */
public interface MediationNativeAdapter {
    void requestNativeAd(Context context, MediationNativeListener listener, Bundle serverParameters,
                         NativeMediationAdRequest mediationAdRequest, Bundle mediationExtras);

    void onDestroy();
}

// Stand-in for AdMob (Google Mobile Ads): the error codes that an adapter reports.
package com.google.android.gms.ads;

public final class AdRequest {
    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_NO_FILL = 3;
}

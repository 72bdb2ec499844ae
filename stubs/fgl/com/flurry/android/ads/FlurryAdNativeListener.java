// Stand-in for Flurry's ads SDK: what hears whether a native ad was fetched.
package fgl.com.flurry.android.ads;

public interface FlurryAdNativeListener {
    void onFetched(FlurryAdNative adNative);

    void onError(FlurryAdNative adNative);
}

// Stand-in for Flurry's ads SDK: a native ad for one ad space. Like any ad-service stand-in it serves
// no ad of its own: fetchAd hands over only the assets that a caller's own serve call put in for that
// ad space (the example's or a test's), and reports an error otherwise.
package fgl.com.flurry.android.ads;

import android.content.Context;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class FlurryAdNative {
    private static final Map<String, Map<String, String>> servedAssets = new HashMap<>();

    private final String adSpace;
    private final Map<String, FlurryAdNativeAsset> assets = new HashMap<>();
    private FlurryAdNativeListener listener;
    private View trackingView;

    /** Puts in the assets, by name, of the ad that fetches for adSpace are to get. */
    public static synchronized void serve(String adSpace, Map<String, String> assetValues) {
        servedAssets.put(adSpace, new HashMap<>(assetValues));
    }

    public FlurryAdNative(Context context, String adSpace) {
        this.adSpace = adSpace;
    }

    public void setListener(FlurryAdNativeListener listener) {
        this.listener = listener;
    }

    public void fetchAd() {
        final Map<String, String> served;
        synchronized (FlurryAdNative.class) {
            served = servedAssets.get(adSpace);
        }
        if (served == null) {
            listener.onError(this);
            return;
        }
        assets.clear();
        for (Map.Entry<String, String> asset : served.entrySet()) {
            assets.put(asset.getKey(), new FlurryAdNativeAsset(asset.getValue()));
        }
        // This stub tells the listener before fetchAd returns, unlike Flurry's SDK, which reports
        // the fetch later.
        listener.onFetched(this);
    }

    public FlurryAdNativeAsset getAsset(String name) {
        return assets.get(name);
    }

    public void setTrackingView(View view) {
        trackingView = view;
    }

    public void removeTrackingView() {
        trackingView = null;
    }

    public View getTrackingView() {
        return trackingView;
    }

    public void destroy() {
        removeTrackingView();
        assets.clear();
        listener = null;
    }
}

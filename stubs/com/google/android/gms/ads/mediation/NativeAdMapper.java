// Stand-in for AdMob (Google Mobile Ads): what an adapter fills in for a native ad, and AdMob reads back.
package com.google.android.gms.ads.mediation;

import android.os.Bundle;
import android.view.View;

import com.google.android.gms.ads.formats.NativeAd;

import java.util.List;

public abstract class NativeAdMapper {
    private String headline;
    private String body;
    private String callToAction;
    private List<NativeAd.Image> images;
    private Bundle extras = new Bundle();
    private boolean overrideClickHandling;
    private boolean overrideImpressionRecording;

    public final void setHeadline(String headline) { this.headline = headline; }
    public final String getHeadline() { return headline; }

    public final void setBody(String body) { this.body = body; }
    public final String getBody() { return body; }

    public final void setCallToAction(String callToAction) { this.callToAction = callToAction; }
    public final String getCallToAction() { return callToAction; }

    public final void setImages(List<NativeAd.Image> images) { this.images = images; }
    public final List<NativeAd.Image> getImages() { return images; }

    public final void setExtras(Bundle extras) { this.extras = extras; }
    public final Bundle getExtras() { return extras; }

    public final void setOverrideClickHandling(boolean override) { overrideClickHandling = override; }
    public final boolean getOverrideClickHandling() { return overrideClickHandling; }

    public final void setOverrideImpressionRecording(boolean override) { overrideImpressionRecording = override; }
    public final boolean getOverrideImpressionRecording() { return overrideImpressionRecording; }

    /** Called by AdMob when the ad is bound to a view. */
    public void trackView(View view) {
    }

    /** Called by AdMob when the ad is unbound from a view. */
    public void untrackView(View view) {
    }
}

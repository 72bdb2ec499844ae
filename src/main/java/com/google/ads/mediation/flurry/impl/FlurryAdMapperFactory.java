/*
 * Turns a loaded Flurry native ad into an AdMob mediation mapper. createMapper builds an
 * app-install mapper when an appCategory asset exists and a content mapper otherwise. Each builder
 * copies text assets and builds images, resolved through the ContentResolver or wrapped as URL
 * images depending on the ad options, and throws if the first image is unusable. The mapper
 * classes call placeAdChoicesIcon and removeAdChoicesIcon from trackView and untrackView, and
 * FlurryImageAsset calls loadDrawable to decode its image.
 */
package com.google.ads.mediation.flurry.impl;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.ads.formats.NativeAd.Image;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.mediation.NativeAdMapper;

import fgl.com.flurry.android.ads.FlurryAdNative;
import fgl.com.flurry.android.ads.FlurryAdNativeAsset;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

final class FlurryAdMapperFactory {

    /**
     * Asset names passed to fan.getAsset; appCategory also decides which mapper type createMapper
     * builds.
     */
    private static final String APP_RATING = "appRating";
    private static final String APP_CATEGORY = "appCategory";

    private static final String HEADLINE = "headline";
    private static final String SUMMARY = "summary";
    private static final String SOURCE = "source";
    private static final String CALL_TO_ACTION = "callToAction";

    private static final String SEC_HQ_BRANDING_LOGO = "secHqBrandingLogo";
    private static final String SEC_HQ_IMAGE = "secHqImage";
    private static final String SEC_ORIG_IMG = "secOrigImg";
    private static final String SEC_IMAGE = "secImage";

    /**
     * Scale used by parseStarRating: a fraction such as 4/5 becomes 0.8 * 5.0 = 4.0.
     */
    private static final double MAX_STAR_RATING = 5.0;
    /**
     * Twenty density-independent pixels converted to physical pixels once, from the system display
     * metrics, when the class loads; at density 2.0 this is 40 px.
     */
    private static final int AD_CHOICES_ICON_SIZE = (int)
            (20.0F * Resources.getSystem().getDisplayMetrics().density);


    /**
     * Create a new Flurry Native Ad Mapper from Flurry Ad Native
     *
     * @param fan             Flurry Ad Native
     * @param resolver        Android Content Resolver
     * @param adOptionsOrNull Ad options.  May be null
     * @return new Mediation Native Ad Mapper
     */
    @NonNull
    @WorkerThread
    static NativeAdMapper createMapper(@NonNull FlurryAdNative fan,
                                       @Nullable ContentResolver resolver,
                                       @Nullable NativeAdOptions adOptionsOrNull) {
        // Either builder may throw IllegalStateException when its first image cannot be used, and
        // that exception leaves this method as well.
        final NativeAdMapper mapper;
        if (hasAppCategoryAsset(fan)) {
            mapper = createAppInstallMapper(fan, resolver, adOptionsOrNull);
        }
        else {
            mapper = createContentMapper(fan, resolver, adOptionsOrNull);
        }

        // Flurry category (if exists) is put into extras
        final FlurryAdNativeAsset categoryAsset = fan.getAsset(APP_CATEGORY);
        // The bundle is set on the mapper even when there is no category, in which case it is
        // empty.
        final Bundle extras = new Bundle(2);

        if (categoryAsset != null) {
            extras.putString("appcategory", categoryAsset.getValue());
        }
        mapper.setExtras(extras);
        // The Flurry SDK will handle the View Tracking and Impression Recording.
        mapper.setOverrideClickHandling(true);
        mapper.setOverrideImpressionRecording(true);
        
        return mapper;
    }

    /**
     * A present asset counts even if its value is null, so routing depends only on the asset
     * existing.
     */
    static boolean hasAppCategoryAsset(@NonNull FlurryAdNative fan) {
        return fan.getAsset(APP_CATEGORY) != null;
    }

    /**
     * Create a Native Ad Mapper for Native App Install Ads
     */
    @NonNull
    private static NativeAdMapper createAppInstallMapper(@NonNull FlurryAdNative fan,
                                                         @Nullable ContentResolver resolver,
                                                         @Nullable NativeAdOptions adOptionsOrNull) {
        // True unless the options ask for URLs only; it decides whether each image is resolved
        // with the ContentResolver or wrapped as a URL image.
        final boolean loadImages = shouldDownloadImages(adOptionsOrNull);

        final FlurryAdNativeAsset headlineAsset = fan.getAsset(HEADLINE);
        final FlurryAdNativeAsset callToActionAsset = fan.getAsset(CALL_TO_ACTION);
        final FlurryAdNativeAsset secImageAsset = fan.getAsset(SEC_IMAGE);
        final FlurryAdNativeAsset secHqImageAsset = fan.getAsset(SEC_HQ_IMAGE);
        final FlurryAdNativeAsset secOrigAsset = fan.getAsset(SEC_ORIG_IMG);
        final FlurryAdNativeAsset secBrandingAsset = fan.getAsset(SEC_HQ_BRANDING_LOGO);

        // The branding logo is kept on the mapper so trackView can load it into the AdChoices icon
        // later.
        final FlurryAppInstallAdMapper mapper = new FlurryAppInstallAdMapper(fan, secBrandingAsset, adOptionsOrNull);

        if (headlineAsset != null) {
            mapper.setHeadline(headlineAsset.getValue());
        }

        if (callToActionAsset != null) {
            mapper.setCallToAction(callToActionAsset.getValue());
        }

        // In app-install ads secImage becomes the icon, while the content mapper uses the same
        // asset as the logo.
        if (secImageAsset != null) {
            if (loadImages) {
                mapper.setIcon(createResolvedImage(secImageAsset, resolver));
            }
            else {
                mapper.setIcon(createImage(secImageAsset));
            }
        }

        // Order matters because imagesLoaded checks only index 0: when the HQ image exists it is
        // the one validated, otherwise the original image is.
        final ArrayList<Image> images = new ArrayList<>(2);
        if (secHqImageAsset != null) { // higher priority than secOrigImgAsset
            if (loadImages) {
                // A null from the resolving step is added to the list; imagesLoaded then returns
                // false.
                images.add(createResolvedImage(secHqImageAsset, resolver));
            } else {
                images.add(createImage(secHqImageAsset));
            }
        }
        if (secOrigAsset != null) {
            if (loadImages) {
                images.add(createResolvedImage(secOrigAsset, resolver));
            }
            else {
                images.add(createImage(secOrigAsset));
            }
        }

        // With loading on, this check calls getDrawable on the first image, so that image is
        // decoded here, and a null drawable fails the mapping.
        if (!imagesLoaded(images, loadImages)) {
            throw new IllegalStateException("Flurry image assets could not be loaded");
        }

        mapper.setImages(images);

        final FlurryAdNativeAsset summaryAsset = fan.getAsset(SUMMARY);
        final FlurryAdNativeAsset ratingAsset = fan.getAsset(APP_RATING);

        if (summaryAsset != null) {
            mapper.setBody(summaryAsset.getValue());
        }

        if (ratingAsset != null) {
            // A value that does not split into exactly two integers leaves the rating unset.
            Double rating = parseStarRating(ratingAsset.getValue());
            if (rating != null) {
                mapper.setStarRating(rating);
            }
        }

        return mapper;
    }

    /**
     * Create a Native Ad Mapper for Native Content Ads
     */
    @NonNull
    private static NativeAdMapper createContentMapper(@NonNull FlurryAdNative fan,
                                                      @Nullable ContentResolver resolver,
                                                      @Nullable NativeAdOptions adOptionsOrNull) {
        final boolean loadImages = shouldDownloadImages(adOptionsOrNull);

        final FlurryAdNativeAsset headlineAsset = fan.getAsset(HEADLINE);
        final FlurryAdNativeAsset summaryAsset = fan.getAsset(SUMMARY);
        final FlurryAdNativeAsset secHqImageAsset = fan.getAsset(SEC_HQ_IMAGE);
        final FlurryAdNativeAsset secOrigAsset = fan.getAsset(SEC_ORIG_IMG);
        final FlurryAdNativeAsset secBrandingAsset = fan.getAsset(SEC_HQ_BRANDING_LOGO);

        final FlurryContentAdMapper mapper = new FlurryContentAdMapper(fan, secBrandingAsset, adOptionsOrNull);

        if (headlineAsset != null) {
            mapper.setHeadline(headlineAsset.getValue());
        }

        if (summaryAsset != null) {
            mapper.setBody(summaryAsset.getValue());
        }

        // Same two-image rule as the app-install builder: HQ first, then original, with only the
        // first entry validated.
        final ArrayList<Image> images = new ArrayList<>(2);
        if (secHqImageAsset != null) {
            if (loadImages) {
                images.add(createResolvedImage(secHqImageAsset, resolver));
            } else {
                images.add(createImage(secHqImageAsset));
            }
        }
        if (secOrigAsset != null) {
            if (loadImages) {
                images.add(createResolvedImage(secOrigAsset, resolver));
            }
            else {
                images.add(createImage(secOrigAsset));
            }
        }

        // Text fields set so far are discarded along with the mapper when this throws.
        if (!imagesLoaded(images, loadImages)) {
            throw new IllegalStateException("Flurry image assets could not be loaded");
        }

        mapper.setImages(images);

        final FlurryAdNativeAsset sourceAsset = fan.getAsset(SOURCE);
        final FlurryAdNativeAsset callToActionAsset = fan.getAsset(CALL_TO_ACTION);
        final FlurryAdNativeAsset secImageAsset = fan.getAsset(SEC_IMAGE);

        if (sourceAsset != null) {
            mapper.setAdvertiser(sourceAsset.getValue());
        }

        if (callToActionAsset != null) {
            mapper.setCallToAction(callToActionAsset.getValue());
        }

        // For content ads secImage is the logo, not an icon.
        if (secImageAsset != null) {
            if (loadImages) {
                mapper.setLogo(createResolvedImage(secImageAsset, resolver));
            }
            else {
                mapper.setLogo(createImage(secImageAsset));
            }
        }

        return mapper;
    }

    /**
     * Create an Image Asset based on a Flurry Native Asset
     */
    @NonNull
    private static Image createImage(FlurryAdNativeAsset asset) {
        // Used when the options ask for URLs only, so no resolver is needed.
        return new FlurryUrlImageAsset(asset);
    }

    /**
     * Create an Image Asset based on a Flurry Native Asset
     */
    @Nullable
    private static Image createResolvedImage(@NonNull FlurryAdNativeAsset asset, @Nullable ContentResolver resolver) {
        // Returns null when the asset has no value or there is no resolver; a null first image
        // makes imagesLoaded fail, while a null icon or logo is passed to the mapper as is.
        return asset.getValue() != null && resolver != null
                ? new FlurryImageAsset(asset, resolver)
                : null;
    }

    /**
     * Opens the URI through the resolver and decodes it; an IOException from opening yields null.
     * FlurryImageAsset calls this on every getDrawable, so each call re-reads the stream.
     */
    @Nullable
    static Drawable loadDrawable(@NonNull String uri, @NonNull ContentResolver resolver) {
        Drawable drawable = null;
        // Runtime exceptions propagate.
        try (final InputStream inputStream = resolver.openInputStream(Uri.parse(uri))) {
            drawable = Drawable.createFromStream(inputStream, uri);
        }
        catch (IOException ignored) {
            // Missing file will result in a null drawable; a failed close keeps the one read
        }

        return drawable;
    }

    @Nullable
    private static Double parseStarRating(@Nullable String stringValue) {
        Double starRating = null;

        if (stringValue != null) {
            // Example: "4/5" gives 4f / 5 = 0.8, times 5.0 = 4.0. "4" or "1/2/3" gives null. A
            // zero denominator does not throw, because the division is in float and yields
            // Infinity or NaN.
            String[] parts = stringValue.split("/");
            if (parts.length == 2) {
                try {
                    starRating = ((float) Integer.valueOf(parts[0]) / Integer.valueOf(parts[1]))
                            * MAX_STAR_RATING;
                }
                catch (NumberFormatException ignored) {
                    // Return null when it wasn't parsable
                }
            }
        }

        return starRating;
    }

    /**
     * Only index 0 is checked, so a null second entry still passes.
     */
    private static boolean imagesLoaded(@NonNull List<Image> images, boolean downloadBitmaps) {
        return !images.isEmpty()
                && images.get(0) != null
                && images.get(0).getUri() != null // If the Uri was null, resolving failed
                && (!downloadBitmaps || images.get(0).getDrawable() != null);
    }

    /**
     * Check if the ad should download the images
     *
     * If there is no setting or the setting is false, this will try to download the images.
     */
    private static boolean shouldDownloadImages(@Nullable NativeAdOptions adOptionsOrNull) {
        // Missing options mean images are downloaded.
        return adOptionsOrNull == null || !adOptionsOrNull.shouldReturnUrlsForImageAssets();
    }


    @SuppressLint("RtlHardcoded")
    static void placeAdChoicesIcon(@NonNull View view,
                                   @NonNull ImageView adChoicesView,
                                   @Nullable FlurryAdNativeAsset brandingLogoAsset,
                                   @Nullable NativeAdOptions adOptions) {
        // Nothing happens unless the view is a ViewGroup whose last child is a FrameLayout; for an
        // empty group getChildAt(-1) returns null and the method returns.
        if (!(view instanceof ViewGroup)) {
            return;
        }

        final ViewGroup rootView = (ViewGroup) view;
        final View lastChild = rootView.getChildAt(rootView.getChildCount() - 1);

        if (!(lastChild instanceof FrameLayout)) {
            return;
        }

        // Without a branding asset the ImageView is still added, just with no image loaded into
        // it.
        if (brandingLogoAsset != null) {
            brandingLogoAsset.loadAssetIntoView(adChoicesView);
        }
        ((ViewGroup) lastChild).addView(adChoicesView);

        // The params exist only after addView, and the cast holds because a FrameLayout parent
        // supplies FrameLayout.LayoutParams by default.
        final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) adChoicesView.getLayoutParams();
        params.width = params.height = AD_CHOICES_ICON_SIZE;

        // Unknown placement values and missing options both fall back to top right.
        if (adOptions != null) {
            switch (adOptions.getAdChoicesPlacement()) {
                case NativeAdOptions.ADCHOICES_TOP_LEFT:
                    params.gravity = Gravity.TOP | Gravity.LEFT;
                    break;
                case NativeAdOptions.ADCHOICES_TOP_RIGHT:
                    params.gravity = Gravity.TOP | Gravity.RIGHT;
                    break;
                case NativeAdOptions.ADCHOICES_BOTTOM_LEFT:
                    params.gravity = Gravity.BOTTOM | Gravity.LEFT;
                    break;
                case NativeAdOptions.ADCHOICES_BOTTOM_RIGHT:
                    params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                    break;
                default:
                    params.gravity = Gravity.TOP | Gravity.RIGHT;
                    break;
            }
        }
        else {
            params.gravity = Gravity.TOP | Gravity.RIGHT;
        }

        // Needed so the new size and gravity take effect.
        rootView.requestLayout();
    }

    /**
     * Looks in whatever the last child is when untracking happens; a null icon or a
     * non-FrameLayout last child leaves the view unchanged.
     */
    static void removeAdChoicesIcon(View view, ImageView adChoicesView) {
        if (view instanceof ViewGroup) {
            ViewGroup layout = (ViewGroup) view;
            View lastChild = layout.getChildAt(layout.getChildCount() - 1);
            if (lastChild instanceof FrameLayout && adChoicesView != null) {
                ((FrameLayout) lastChild).removeView(adChoicesView);
            }
        }
    }
}

/*
 * Drives FlurryNativeAdapter through requestNativeAd as AdMob would, each test first registering
 * assets for an ad space with FlurryAdNative.serve and then asking for that space. request waits
 * on the AdMob listener's latch, because the mapper arrives on the adapter's own thread, and
 * returns the listener holding either the mapper or the error code. setUp writes a real 4x4 PNG
 * into a temporary folder so file-URI image assets decode. The tests cover app install and content
 * mapping, URL-only images, the failure paths, and placing and removing the AdChoices icon.
 */
package com.google.ads.mediation.flurry.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.mediation.MediationNativeAdapter;
import com.google.android.gms.ads.mediation.MediationNativeListener;
import com.google.android.gms.ads.mediation.NativeAdMapper;
import com.google.android.gms.ads.mediation.NativeAppInstallAdMapper;
import com.google.android.gms.ads.mediation.NativeContentAdMapper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import fgl.com.flurry.android.ads.FlurryAdNative;
import fgl.com.flurry.android.ads.FlurryAdNativeListener;

/** The adapter as AdMob calls it, with ads served through the Flurry stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FlurryNativeAdapterTest {

    /**
     * The folder, with the PNG, is made fresh and deleted around each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Activity activity;
    private String png;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        File file = folder.newFile("image.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        png = Uri.fromFile(file).toString();
    }

    /** AdMob's side of a request: what the adapter reports. */
    private static final class AdMob implements MediationNativeListener {
        /**
         * Counted down by either callback, so request wakes on success or failure alike.
         */
        final CountDownLatch reported = new CountDownLatch(1);
        /**
         * Written on the adapter's thread and read after the latch's await, which makes the write
         * visible to the test thread.
         */
        NativeAdMapper mapper;
        /**
         * Boxed so that null means no failure was reported.
         */
        Integer errorCode;

        @Override
        public void onAdLoaded(MediationNativeAdapter adapter, NativeAdMapper mapper) {
            this.mapper = mapper;
            reported.countDown();
        }

        @Override
        public void onAdFailedToLoad(MediationNativeAdapter adapter, int errorCode) {
            this.errorCode = errorCode;
            reported.countDown();
        }
    }

    private AdMob request(String adSpace, final NativeAdOptions options) throws InterruptedException {
        AdMob adMob = new AdMob();
        Bundle serverParameters = new Bundle();
        serverParameters.putString(FlurryNativeAdapter.AD_SPACE_PARAMETER, adSpace);
        // The lambda is the NativeMediationAdRequest, giving the options passed in, null included.
        new FlurryNativeAdapter().requestNativeAd(activity, adMob, serverParameters, () -> options, new Bundle());
        // Fails the test if neither callback comes within 10 seconds.
        assertTrue(adMob.reported.await(10, TimeUnit.SECONDS));
        return adMob;
    }

    /**
     * An app install ad: it carries appCategory, and the caller supplies the rating string so that
     * its parsing can be tested.
     */
    private Map<String, String> appInstallAd(String rating) {
        Map<String, String> assets = new HashMap<>();
        assets.put("appCategory", "Games");
        assets.put("headline", "Magic Bingo");
        assets.put("summary", "Play bingo with princesses");
        assets.put("callToAction", "Install");
        assets.put("appRating", rating);
        assets.put("secImage", png);
        assets.put("secHqImage", png);
        assets.put("secOrigImg", png);
        return assets;
    }

    /**
     * A content ad, without appCategory; image may be a content URI, a web URL, a missing file or
     * null, depending on the test.
     */
    private Map<String, String> contentAd(String image) {
        Map<String, String> assets = new HashMap<>();
        assets.put("headline", "Royal news");
        assets.put("summary", "A new castle opens");
        assets.put("source", "Kingdom Times");
        assets.put("callToAction", "Read");
        assets.put("secImage", image);
        assets.put("secHqImage", image);
        return assets;
    }

    @Test
    public void adWithAnAppCategoryBecomesAnAppInstallAd() throws Exception {
        FlurryAdNative.serve("install", appInstallAd("4/5"));
        NativeAppInstallAdMapper mapper = (NativeAppInstallAdMapper) request("install", null).mapper;

        assertEquals("Magic Bingo", mapper.getHeadline());
        assertEquals("Play bingo with princesses", mapper.getBody());
        assertEquals("Install", mapper.getCallToAction());
        // The rating string "4/5" becomes 4.0, while "four/5" below gives no rating at all rather
        // than a failure.
        assertEquals(4.0, mapper.getStarRating(), 1e-6);
        assertNotNull(mapper.getIcon().getDrawable());
        assertEquals(2, mapper.getImages().size());
        assertNotNull(mapper.getImages().get(0).getDrawable());
        assertEquals("Games", mapper.getExtras().getString("appcategory"));
        // The mapper takes over both click handling and impression recording rather than leaving
        // them to AdMob.
        assertTrue(mapper.getOverrideClickHandling());
        assertTrue(mapper.getOverrideImpressionRecording());

        FlurryAdNative.serve("unrated", appInstallAd("four/5"));
        assertNull(((NativeAppInstallAdMapper) request("unrated", null).mapper).getStarRating());
    }

    @Test
    public void adWithoutAnAppCategoryBecomesAContentAd() throws Exception {
        // Serves the image from a content URI through Robolectric's ContentResolver shadow,
        // counting open streams: each supply adds one and each close takes one off.
        byte[] pngBytes = Files.readAllBytes(new File(Uri.parse(png).getPath()).toPath());
        AtomicInteger openStreams = new AtomicInteger();
        Uri image = Uri.parse("content://ads/castle.png");
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(image, () -> {
            openStreams.incrementAndGet();
            return new ByteArrayInputStream(pngBytes) {
                @Override
                public void close() {
                    openStreams.decrementAndGet();
                }
            };
        });
        FlurryAdNative.serve("content", contentAd(image.toString()));
        NativeContentAdMapper mapper = (NativeContentAdMapper) request("content", null).mapper;

        assertEquals("Royal news", mapper.getHeadline());
        assertEquals("A new castle opens", mapper.getBody());
        assertEquals("Kingdom Times", mapper.getAdvertiser());
        assertEquals("Read", mapper.getCallToAction());
        assertNotNull(mapper.getLogo().getDrawable());
        assertEquals(1, mapper.getImages().size());
        assertNotNull(mapper.getImages().get(0).getDrawable());
        assertFalse(mapper.getExtras().containsKey("appcategory"));
        // Zero means every stream opened while loading the images was closed again.
        assertEquals(0, openStreams.get());
    }

    @Test
    public void optionsAskingForUrlsGiveImagesWithoutDrawables() throws Exception {
        String url = "https://ads.example.com/castle.png";
        FlurryAdNative.serve("urls", contentAd(url));
        // true asks for URLs instead of loaded images; the image and the logo carry the URL as
        // their URI, with no drawable and scale 1.0.
        NativeContentAdMapper mapper = (NativeContentAdMapper) request("urls",
                new NativeAdOptions(true, NativeAdOptions.ADCHOICES_TOP_RIGHT)).mapper;

        NativeAd.Image image = mapper.getImages().get(0);
        assertEquals(Uri.parse(url), image.getUri());
        assertNull(image.getDrawable());
        assertEquals(1.0, image.getScale(), 0);
        assertEquals(Uri.parse(url), mapper.getLogo().getUri());
    }

    @Test
    public void failuresAreReportedToAdMob() throws Exception {
        // Nothing is served for this ad space, so the fetch ends in onError and AdMob hears
        // NO_FILL.
        assertEquals(AdRequest.ERROR_CODE_NO_FILL, (int) request("nothing-served", null).errorCode);

        // The image points at a file that was never written, so building the mapper throws and the
        // adapter reports an internal error with no mapper.
        FlurryAdNative.serve("broken", contentAd(Uri.fromFile(new File(folder.getRoot(), "missing.png")).toString()));
        AdMob adMob = request("broken", null);
        assertNull(adMob.mapper);
        assertEquals(AdRequest.ERROR_CODE_INTERNAL_ERROR, (int) adMob.errorCode);

        // With a null image the exception type is checked by calling createMapper directly on a
        // fetched ad, since the adapter would catch it and report only INTERNAL_ERROR.
        FlurryAdNative.serve("unresolved", contentAd(null));
        FlurryAdNative unresolved = new FlurryAdNative(activity, "unresolved");
        unresolved.setListener(new FlurryAdNativeListener() {
            @Override
            public void onFetched(FlurryAdNative fan) {
            }

            @Override
            public void onError(FlurryAdNative fan) {
            }
        });
        unresolved.fetchAd();
        assertThrows(IllegalStateException.class,
                () -> FlurryAdMapperFactory.createMapper(unresolved, activity.getContentResolver(), null));
    }

    @Test
    public void trackViewPlacesTheAdChoicesIconAndUntrackViewRemovesIt() throws Exception {
        Map<String, String> assets = contentAd(png);
        // The branding logo gives the AdChoices icon that trackView places.
        assets.put("secHqBrandingLogo", png);
        FlurryAdNative.serve("tracked", assets);
        // The cast to FlurryContentAdMapper reaches its package-visible flurryAd field;
        // BOTTOM_LEFT sets where the icon goes.
        FlurryContentAdMapper mapper = (FlurryContentAdMapper) request("tracked",
                new NativeAdOptions(false, NativeAdOptions.ADCHOICES_BOTTOM_LEFT)).mapper;

        // The icon is expected in the FrameLayout, which here is the ad view's last child.
        LinearLayout adView = new LinearLayout(activity);
        adView.addView(new TextView(activity));
        FrameLayout corner = new FrameLayout(activity);
        adView.addView(corner);

        mapper.trackView(adView);
        assertSame(adView, mapper.flurryAd.getTrackingView());
        ImageView adChoices = (ImageView) corner.getChildAt(0);
        assertNotNull(adChoices.getDrawable());
        // ADCHOICES_BOTTOM_LEFT becomes Gravity.BOTTOM | Gravity.LEFT on the icon's layout params.
        assertEquals(Gravity.BOTTOM | Gravity.LEFT, ((FrameLayout.LayoutParams) adChoices.getLayoutParams()).gravity);

        // Untracking clears the tracking view and takes the icon out again.
        mapper.untrackView(adView);
        assertNull(mapper.flurryAd.getTrackingView());
        assertEquals(0, corner.getChildCount());
    }
}

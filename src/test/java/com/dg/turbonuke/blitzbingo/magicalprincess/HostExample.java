/*
 * Runs both callers of this library on one Robolectric activity: first the Unity bridge
 * AndroidToolsUnity, called as the game would, then FlurryNativeAdapter, driven as AdMob would
 * drive it. Nothing is asserted; print writes each call and its result to standard output, so the
 * run shows what the hosts would receive.
 */
package com.dg.turbonuke.blitzbingo.magicalprincess;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.ads.mediation.flurry.impl.FlurryNativeAdapter;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.mediation.MediationNativeAdapter;
import com.google.android.gms.ads.mediation.MediationNativeListener;
import com.google.android.gms.ads.mediation.NativeAdMapper;
import com.google.android.gms.ads.mediation.NativeAppInstallAdMapper;
import com.torlabex.unity.AndroidToolsUnity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import fgl.com.flurry.android.ads.FlurryAdNative;

/**
 * The start: does once the part of each host that is absent here, Unity and AdMob, on a Robolectric
 * activity. Surefire's default run skips it; run it with mvn -q test -Dtest=HostExample.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    @Test
    public void run() throws Exception {
        // setup() takes the activity through create, start and resume, so it can hold the fragment
        // that start adds.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        unity(activity);
        adMob(activity);
    }

    /** Unity's part: the activity becomes Unity's, then the game calls the bridge. */
    private static void unity(Activity activity) {
        // Set before any bridge call, as AndroidToolsUnityTest also does, so the bridge works on
        // this activity.
        UnityPlayer.currentActivity = activity;
        AndroidToolsUnity.start("GameManager");
        // Runs what is queued on the main looper, so the fragment is in place when it is looked up
        // by TAG.
        shadowOf(Looper.getMainLooper()).idle();
        AndroidToolsUnity fragment = (AndroidToolsUnity) activity.getFragmentManager()
                .findFragmentByTag(AndroidToolsUnity.TAG);
        print("start(\"GameManager\") added fragment", fragment == AndroidToolsUnity.instance);

        print("getManifestKey(\"fgl.adsorb.cms.var\")", AndroidToolsUnity.getManifestKey("fgl.adsorb.cms.var"));
        print("getConfigVariable()", AndroidToolsUnity.getConfigVariable());
        String packageName = AndroidToolsUnity.getPackageName();
        print("getPackageName()", packageName);
        print("getUserEmail()", AndroidToolsUnity.getUserEmail());
        print("isPackageInstalled(\"" + packageName + "\", false)", AndroidToolsUnity.isPackageInstalled(packageName, false));
        // No such package is installed here, so AndroidToolsUnityTest expects false and nothing
        // started, even with launch true.
        print("isPackageInstalled(\"com.example.other\", true)", AndroidToolsUnity.isPackageInstalled("com.example.other", true));

        AndroidToolsUnity.sharedDataSave("{\"coins\":\"100\"}");
        print("sharedDataLoad()", AndroidToolsUnity.sharedDataLoad());
        AndroidToolsUnity.sharedLoginSave("princess", "5f4dcc3b5aa765d6");
        print("sharedLoginLoad()", AndroidToolsUnity.sharedLoginLoad());
        print("unlockWallpaper(\"castle\", \"w1\")", AndroidToolsUnity.unlockWallpaper("castle", "w1"));
        print("getWallpapers(\"castle\")", AndroidToolsUnity.getWallpapers("castle"));
        // The reset follows an unlock; AndroidToolsUnityTest shows that a reset on an empty store
        // gives false, while after unlocks the given list replaces the artset's own, so the last
        // print is expected to show [].
        print("resetWallpapers(\"castle\", \"[]\")", AndroidToolsUnity.resetWallpapers("castle", "[]"));
        print("getWallpapers(\"castle\")", AndroidToolsUnity.getWallpapers("castle"));
    }

    /** AdMob's part: ask the adapter for a Flurry native ad, then bind it to a view and unbind it. */
    private static void adMob(Activity activity) throws Exception {
        // A real 8x8 PNG gives the image assets a file URI that can be decoded when the mapper
        // loads images.
        File file = new File(activity.getCacheDir(), "ad.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String png = Uri.fromFile(file).toString();
        Map<String, String> assets = new HashMap<>();
        // An appCategory asset makes the ad an app install ad, which the cast to
        // NativeAppInstallAdMapper below depends on.
        assets.put("appCategory", "Games");
        assets.put("headline", "Magical Princess Bingo");
        assets.put("summary", "Daub your way through the royal halls");
        assets.put("callToAction", "Install");
        assets.put("appRating", "9/10");
        assets.put("secImage", png);
        assets.put("secHqImage", png);
        // The branding logo is added, as in the trackView test, for the AdChoices icon that
        // trackView places.
        assets.put("secHqBrandingLogo", png);
        // Registers these assets under the ad space name, so a fetch for example-space returns
        // them.
        FlurryAdNative.serve("example-space", assets);

        // The mapper is delivered on the adapter's own thread, and the anonymous listener can only
        // hand it back through a final local, hence the one-element array and the latch.
        final NativeAdMapper[] loaded = new NativeAdMapper[1];
        final CountDownLatch reported = new CountDownLatch(1);
        Bundle serverParameters = new Bundle();
        serverParameters.putString("adSpaceName", "example-space");
        new FlurryNativeAdapter().requestNativeAd(activity, new MediationNativeListener() {
            @Override
            public void onAdLoaded(MediationNativeAdapter adapter, NativeAdMapper mapper) {
                loaded[0] = mapper;
                reported.countDown();
            }

            @Override
            public void onAdFailedToLoad(MediationNativeAdapter adapter, int errorCode) {
                print("onAdFailedToLoad", errorCode);
                reported.countDown();
            }
        }, serverParameters, () -> null, new Bundle());
        // The result of await is not checked: if nothing or a failure is reported within 10
        // seconds, loaded[0] stays null and mapper.getClass() throws, ending the run.
        reported.await(10, TimeUnit.SECONDS);
        NativeAppInstallAdMapper mapper = (NativeAppInstallAdMapper) loaded[0];

        print("mapper", mapper.getClass().getSimpleName());
        print("headline", mapper.getHeadline());
        print("body", mapper.getBody());
        print("callToAction", mapper.getCallToAction());
        print("starRating", mapper.getStarRating());
        print("icon", describe(mapper.getIcon()));
        for (NativeAd.Image image : mapper.getImages()) {
            print("image", describe(image));
        }
        print("extras appcategory", mapper.getExtras().getString("appcategory"));

        LinearLayout adView = new LinearLayout(activity);
        adView.addView(new TextView(activity));
        FrameLayout corner = new FrameLayout(activity);
        adView.addView(corner);
        mapper.trackView(adView);
        // The icon that trackView put in the FrameLayout is its first child; its size and gravity
        // are printed.
        FrameLayout.LayoutParams icon = (FrameLayout.LayoutParams) corner.getChildAt(0).getLayoutParams();
        print("trackView: AdChoices icons in the last FrameLayout", corner.getChildCount()
                + " (" + icon.width + "x" + icon.height + "px, gravity 0x" + Integer.toHexString(icon.gravity) + ")");
        mapper.untrackView(adView);
        print("untrackView: AdChoices icons in the last FrameLayout", corner.getChildCount());
    }

    private static String describe(NativeAd.Image image) {
        return image.getUri() + " drawable=" + image.getDrawable() + " scale=" + image.getScale();
    }

    private static void print(String call, Object result) {
        System.out.println("HostExample: " + call + " -> " + result);
    }
}

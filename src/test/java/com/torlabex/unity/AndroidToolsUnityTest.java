/*
 * Calls the static methods of AndroidToolsUnity as the game does, with a fresh Robolectric
 * activity installed as UnityPlayer.currentActivity before each test, and checks the results
 * against what Robolectric's package manager, account manager and storage hold. Installed
 * packages, accounts and cleared meta-data are set up through Robolectric shadows before the call
 * under test.
 */
package com.torlabex.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.Map;

/** The bridge as Unity calls it, with a Robolectric activity as Unity's activity. */
@RunWith(RobolectricTestRunner.class)
public class AndroidToolsUnityTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
    }

    @Test
    public void startAddsTheFragmentHoldingTheGameObjectName() {
        AndroidToolsUnity.start("GameManager");
        // The fragment is looked up only after the main looper's queued work has run.
        shadowOf(Looper.getMainLooper()).idle();

        AndroidToolsUnity fragment = (AndroidToolsUnity) activity.getFragmentManager()
                .findFragmentByTag(AndroidToolsUnity.TAG);
        assertSame(AndroidToolsUnity.instance, fragment);
        // start keeps its argument as the fragment's gameObjectName.
        assertEquals("GameManager", fragment.gameObjectName);
    }

    @Test
    public void manifestKeysAndConfigVariableComeFromTheManifest() {
        // The test manifest holds "version,1" under this key, and getConfigVariable is expected to
        // give it as the JSON object {"version":"1"}.
        assertEquals("version,1", AndroidToolsUnity.getManifestKey("fgl.adsorb.cms.var"));
        // A key absent from the meta-data gives null.
        assertNull(AndroidToolsUnity.getManifestKey("no.such.key"));
        assertEquals("{\"version\":\"1\"}", AndroidToolsUnity.getConfigVariable());

        // With no meta-data bundle at all the results differ: an empty string for any key and {}
        // for the config.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData = null;
        assertEquals("", AndroidToolsUnity.getManifestKey("fgl.adsorb.cms.var"));
        assertEquals("{}", AndroidToolsUnity.getConfigVariable());
    }

    @Test
    public void packageNameIsTheApps() {
        // Robolectric runs the app under this package name, the same as HostExample's package.
        assertEquals("com.dg.turbonuke.blitzbingo.magicalprincess", AndroidToolsUnity.getPackageName());
    }

    @Test
    public void userEmailIsTheFirstGoogleAccountOrNull() {
        // No accounts yet, so null.
        assertNull(AndroidToolsUnity.getUserEmail());

        AccountManager accountManager = AccountManager.get(activity);
        // Only accounts of type com.google count, so the com.example account is passed over.
        shadowOf(accountManager).addAccount(new Account("other@example.com", "com.example"));
        shadowOf(accountManager).addAccount(new Account("player@gmail.com", "com.google"));
        assertEquals("player@gmail.com", AndroidToolsUnity.getUserEmail());
    }

    @Test
    public void isPackageInstalledFindsAndLaunchesAnInstalledApp() {
        // Not installed yet, so false even with launch true.
        assertFalse(AndroidToolsUnity.isPackageInstalled("com.example.game", true));

        ShadowPackageManager packageManager = shadowOf(activity.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.game";
        packageManager.installPackage(info);
        assertTrue(AndroidToolsUnity.isPackageInstalled("com.example.game", false));
        // With launch false no activity is started.
        assertNull(shadowOf(activity).getNextStartedActivity());

        ComponentName launcher = new ComponentName("com.example.game", "com.example.game.Main");
        // A MAIN/LAUNCHER activity gives the package a launch intent, so launch true now starts
        // it.
        packageManager.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(launcher, filter);
        assertTrue(AndroidToolsUnity.isPackageInstalled("com.example.game", true));
        assertEquals(launcher, shadowOf(activity).getNextStartedActivity().getComponent());
    }

    @Test
    public void sharedDataIsSavedAndLoadedButNeverEmptied() {
        assertEquals("", AndroidToolsUnity.sharedDataLoad());

        AndroidToolsUnity.sharedDataSave("{\"coins\":\"12\"}");
        assertEquals("{\"coins\":\"12\"}", AndroidToolsUnity.sharedDataLoad());

        // Saving an empty string is ignored, so the earlier data stays.
        AndroidToolsUnity.sharedDataSave("");
        assertEquals("{\"coins\":\"12\"}", AndroidToolsUnity.sharedDataLoad());
    }

    @Test
    public void sharedLoginIsSavedAndLoaded() {
        assertEquals("", AndroidToolsUnity.sharedLoginLoad());

        AndroidToolsUnity.sharedLoginSave("princess", "5f4dcc3b");
        // The login is parsed rather than compared as text, since its key order in the JSON is not
        // fixed.
        Map<?, ?> login = new Gson().fromJson(AndroidToolsUnity.sharedLoginLoad(), Map.class);
        assertEquals("princess", login.get("user"));
        assertEquals("5f4dcc3b", login.get("passwordHash"));
    }

    @Test
    public void wallpapersAreUnlockedOncePerArtsetAndReset() {
        assertEquals("[]", AndroidToolsUnity.getWallpapers("castle"));
        assertTrue(AndroidToolsUnity.unlockWallpaper("castle", "w1"));
        assertTrue(AndroidToolsUnity.unlockWallpaper("castle", "w2"));
        assertTrue(AndroidToolsUnity.unlockWallpaper("forest", "w1"));
        // A repeated id in the same artset, or an empty id, is refused with false.
        assertFalse(AndroidToolsUnity.unlockWallpaper("castle", "w1"));
        assertFalse(AndroidToolsUnity.unlockWallpaper("castle", ""));

        // Lists keep the unlock order and are kept per artset.
        assertEquals("[\"w1\",\"w2\"]", AndroidToolsUnity.getWallpapers("castle"));
        assertEquals("[\"w1\"]", AndroidToolsUnity.getWallpapers("forest"));

        // The reset replaces only castle's list.
        assertTrue(AndroidToolsUnity.resetWallpapers("castle", "[\"w3\"]"));
        assertEquals("[\"w3\"]", AndroidToolsUnity.getWallpapers("castle"));
        assertEquals("[\"w1\"]", AndroidToolsUnity.getWallpapers("forest"));

        // Malformed JSON gives false and leaves the list as it was.
        assertFalse(AndroidToolsUnity.resetWallpapers("castle", "[\"w3\""));
        assertEquals("[\"w3\"]", AndroidToolsUnity.getWallpapers("castle"));
    }

    @Test
    public void resetWallpapersNeedsStoredData() {
        // With no stored data the reset fails and writes nothing.
        assertFalse(AndroidToolsUnity.resetWallpapers("castle", "[\"w1\"]"));
        assertEquals("", AndroidToolsUnity.sharedDataLoad());
    }
}

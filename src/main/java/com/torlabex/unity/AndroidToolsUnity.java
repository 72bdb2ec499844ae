/*
 * Static entry points for Unity code. Each method forwards to SharedMethods, passing
 * UnityPlayer.currentActivity as context where one is needed. Any Exception is caught and its
 * stack trace printed, and a default ("" or false) is returned instead. start creates a headless
 * fragment, stores the game object name on it, and attaches it to the current activity under TAG.
 */
package com.torlabex.unity;

import android.app.Fragment;

import com.torlabex.SharedMethods;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

public class AndroidToolsUnity extends Fragment {
    public static final String TAG = "TorlaBex_Android_Tools_Unity";

    String gameObjectName;


    /**
     * Replaced by each start call.
     */
    public static AndroidToolsUnity instance = null;

    public static void start(String gameObjectName) {
        instance = new AndroidToolsUnity();
        instance.gameObjectName = gameObjectName;
        // commit schedules the add, so the fragment is attached later and not during this call.
        UnityPlayer.currentActivity.getFragmentManager().beginTransaction().add(instance, TAG).commit();
    }

    /**
     * Returns "" on failure, such as missing metadata.
     */
    public static String getManifestKey(String key) {
        // If metadata exists but has no such key, the shared method returns null, so the result is
        // null rather than "".
        String result = "";
        try {
            result = SharedMethods.getManifestKey(UnityPlayer.currentActivity, key);
        } catch(Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String getPackageName() {
        String result = "";
        try {
            result = SharedMethods.getPackageName(UnityPlayer.currentActivity);
        } catch(Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String getUserEmail() {
        String result = "";
        try {
            result = SharedMethods.getUserEmail(UnityPlayer.currentActivity);
        } catch(Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * SharedMethods turns failures into an Error, which catch (Exception) does not catch, so such
     * failures reach the caller.
     */
    public static boolean isPackageInstalled(String packageName, boolean launch) {
        boolean result = false;
        try {
            result = SharedMethods.isPackageInstalled(UnityPlayer.currentActivity, packageName, launch);
        } catch(Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    //==============================================================================================
    //SHARED DATA

    //load shared data as JSON object
    //returns empty string if there's no shared data
    public static String sharedDataLoad(){
        // An exception while loading also yields "", which callers cannot tell apart from having
        // no data.
        String result = "";
        try {
            result = SharedMethods.sharedDataLoad();
        } catch(Exception e){
            e.printStackTrace();
        }
        return result;
    }

    //save shared data encoded as JSON
    public static void sharedDataSave(String dataJSON) {
        // An empty string makes the shared method throw; the exception is printed here and nothing
        // is saved.
        try {
            SharedMethods.sharedDataSave(dataJSON);
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    public static String sharedLoginLoad() {
        String result = "";
        try {
            result = SharedMethods.sharedLoginLoad();
        } catch(Exception e){
            e.printStackTrace();
        }
        return result;
    }

    public static void sharedLoginSave(String username, String passwordHash) {
        try {
            SharedMethods.sharedLoginSave(username, passwordHash);
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    public static String getConfigVariable() {
        String result = "";
        try {
            // Example: metadata "a,1;b,2" yields JSON with a mapped to "1" and b to "2". A pair
            // without a comma throws inside the shared method, which keeps the earlier pairs and
            // still returns JSON, "{}" at worst.
            result = SharedMethods.getConfigVariable(UnityPlayer.currentActivity);
        } catch(Exception e){
            e.printStackTrace();
        }
        return result;
    }

    public static boolean unlockWallpaper(String artset, String wallpaperID){
        boolean result = false;
        try{
            // The shared method returns false for empty arguments, an ID already in the list, or a
            // failed load or save.
            result = SharedMethods.unlockWallpaper(artset, wallpaperID);
        } catch(Exception e){
            e.printStackTrace();
        }
        return result;
    }

    public static String getWallpapers(String artset){
        String result = "";
        try{
            // The shared method returns "[]" when nothing is stored, so "" appears here only if an
            // exception escapes it.
            result = SharedMethods.getWallpapers(artset);
        } catch(Exception e){
            e.printStackTrace();
        }
        return result;
    }

    public static boolean resetWallpapers(String artset, String initArray) {
        boolean result = false;
        try {
            // initArray is a JSON string array such as ["w1","w2"]; malformed JSON throws, which
            // is caught here and leaves the result false.
            ArrayList<String> initArrayList = new Gson().fromJson(
                    initArray,
                    new TypeToken<ArrayList<String>>(){}.getType()
            );
            // Also false when no shared data exists yet, because the shared method resets only
            // existing data.
            result = SharedMethods.resetWallpapers(artset, initArrayList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


}

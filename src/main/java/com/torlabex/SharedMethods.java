package com.torlabex;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Static helpers shared by the platform bridges; most methods throw checked exceptions and leave
 * catching to the caller.
 */
public class SharedMethods {

    public static String getManifestKey(Context context, String key) throws Exception {
        ApplicationInfo app = context.getPackageManager().getApplicationInfo(
                context.getPackageName(),
                PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA
        );

        // Manifest metadata is absent when the application declares no meta-data entries.
        if(app.metaData == null) throw new Exception("metaData is null");

        return app.metaData.getString(key);
    }

    public static String getPackageName(Context context) throws Exception {
        return context.getPackageName();
    }

    public static String getUserEmail(Context context) throws Exception {
        return UserEmailFetcher.getEmail(context);
    }

    /**
     * Any Exception from the lookup is rethrown as an Error, so callers catching Exception do not
     * catch it.
     */
    public static Boolean isPackageInstalled(Context context, String packageName, Boolean launch) throws Exception {
        try {
            return AppFinder.isPackageInstalled(context, packageName, launch);
        } catch (Exception e) {
            throw new Error("exception while finding out package name");
        }
    }


    //==============================================================================================
    //SHARED DATA

    //load shared data as JSON object
    //returns empty string if there's no shared data
    public static String sharedDataLoad() throws Exception {
        return SharedData.loadSharedData();
    }

    //save shared data encoded as JSON
    public static void sharedDataSave(String dataJSON) throws Exception {
        // An empty string is refused so that saving can never produce a stored value that loads
        // back as "no shared data". A null argument throws NullPointerException here.
        if (dataJSON.length() != 0) {
            SharedData.saveSharedData(dataJSON);
        } else {
            throw new Exception("Shared data length is 0, won't save");
        }
    }

    public static String sharedLoginLoad() throws Exception {
        return SharedData.loadSharedLogin();
    }

    public static void sharedLoginSave(String user, String passwordHash) throws Exception {
        SharedData.saveSharedLogin(user, passwordHash);
    }

    public static String getConfigVariable(Context context) {
        HashMap<String, String> configVariables = new HashMap();
        try {
            // The value is expected as "key,value;key,value", e.g. "a,1;b,2" gives
            // {"a":"1","b":"2"}.
            String cmsVar = getManifestKey(context, "fgl.adsorb.cms.var");
            String[] pairs = cmsVar.split(";");

            for (int i = 0; i < pairs.length; i++) {
                String pair = pairs[i];
                String[] keyValue = pair.split(",");
                // A pair without a comma throws ArrayIndexOutOfBoundsException; the catch below
                // then stops parsing, and the pairs read so far are still returned.
                configVariables.put(keyValue[0], keyValue[1]);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // On any failure this still returns JSON, possibly "{}", never null.
        return new Gson().toJson(configVariables);
    }

    /**
     * Adds wallpaperID to the JSON list stored under "com.dg.wallpaper.<artset>". Returns true
     * only when the new state was saved; returns false for duplicates, empty arguments, or load
     * failure.
     */
    public static boolean unlockWallpaper(String artset, String wallpaperID) {
        HashMap<String, String> sharedDataObj = null;

        try { //load settings data
            // This compares references, not contents; it only matches when the loader returns the
            // same "" instance. The data is then loaded a second time for parsing.
            if (sharedDataLoad() != "") { //if shared data exists already
                //Unpack data JSON
                sharedDataObj = new Gson().fromJson(
                        sharedDataLoad(),
                        new TypeToken<HashMap<String, String>>() {
                        }.getType()
                );
                listKeys(sharedDataObj);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false; //we couldn't load shared data, abort
        }

        String wallpaperKey = "com.dg.wallpaper." + artset;
        boolean saved = false;

        // An empty artset or wallpaperID saves nothing and returns false.
        if (artset.length() > 0 && wallpaperID.length() > 0) {
            if (sharedDataObj == null) { //no data (first time wallpaper is saved)
                sharedDataObj = new HashMap<String, String>();
                ArrayList<String> temp = new ArrayList<String>();
                temp.add(wallpaperID);
                sharedDataObj.put(wallpaperKey, new Gson().toJson(temp));
            } else { //some saved data exists
                // This starts empty, so an artset without a key gets a new one-element list.
                ArrayList<String> dataObj = new ArrayList<String>();
                //does the key even exist yet?
                if (sharedDataObj.containsKey(wallpaperKey)) { //yes, the key exists
                    //get JSON object
                    dataObj = new Gson().fromJson(
                            sharedDataObj.get(wallpaperKey),
                            new TypeToken<ArrayList<String>>() {
                            }.getType()
                    );
                    //check to make sure we're not overwriting something
                    for (int i = 0; i < dataObj.size(); i++) {
                        if (dataObj.get(i).equals(wallpaperID)) {
                            System.out.println("Wallpaper " + wallpaperID + " was already unlocked, not saving.");
                            // Duplicates are not written, so each list holds each ID at most once.
                            return false;
                        }
                    }
                }
                dataObj.add(wallpaperID);
                // Each list is stored as a JSON string inside the outer map, so values are
                // double-encoded, e.g. "[\"w1\",\"w2\"]".
                sharedDataObj.put(wallpaperKey, new Gson().toJson(dataObj));
            }
            listKeys(sharedDataObj);

            try { //save new settings
                sharedDataSave(new Gson().toJson(sharedDataObj));
                saved = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            saved = false;
            System.out.println("Please specify artset and wallpaper ID.");
        }

        return saved;
    }

    //artset: the artset whose wallpaper list we want to reset
    //initArray: the contents that we want to set it to
    public static boolean resetWallpapers(String artset, ArrayList<String> initArray) {
        HashMap<String, String> sharedDataObj = null;
        boolean saved = false;

        try { //load settings data
            if (sharedDataLoad() != "") { //if shared data exists already
                //Unpack data JSON
                sharedDataObj = new Gson().fromJson(
                        sharedDataLoad(),
                        new TypeToken<HashMap<String, String>>() {
                        }.getType()
                );
                listKeys(sharedDataObj);
            }

            if (sharedDataObj == null) { //if shared data doesn't exist no point in resetting
                //shared data doesn't exist yet
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false; //we couldn't load or create shared data, abort
        }

        String wallpaperKey = "com.dg.wallpaper." + artset;
        // A null initArray is serialized as "null", and later reads return that string instead of
        // a list.
        sharedDataObj.put(wallpaperKey, new Gson().toJson(initArray));
        listKeys(sharedDataObj);

        try { //save new settings
            sharedDataSave(new Gson().toJson(sharedDataObj));
            saved = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return saved;
    }

    //returns string representation of wallpapers for wallpaperDB
    public static String getWallpapers(String artset) {
        HashMap<String, String> sharedDataObj = null;

        try { //load settings data
            if (sharedDataLoad() != "") { //if shared data exists already
                //Unpack data JSON
                sharedDataObj = new Gson().fromJson(
                        sharedDataLoad(),
                        new TypeToken<HashMap<String, String>>() {
                        }.getType()
                );
                listKeys(sharedDataObj);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "[]"; //we couldn't find any shared data (presumably no wallpapers unlocked yet)
        }

        String wallpaperKey = "com.dg.wallpaper." + artset;

        if (sharedDataObj != null && sharedDataObj.get(wallpaperKey) != null) { //if key exists, return its value
            return sharedDataObj.get(wallpaperKey);
        } else { //otherwise return an empty list (we haven't unlocked anything yet)
            return "[]";
        }
    }

    /**
     * Debug dump of every key and value to stdout, including all stored shared data.
     */
    private static void listKeys(HashMap<String, String> sharedDataObj) {
        String log = "";
        if (sharedDataObj != null) {
            Iterator<Map.Entry<String, String>> it = sharedDataObj.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, String> pair = it.next();
                log = log + pair.getKey() + " : " + pair.getValue() + "\n";
            }
        } else {
            log = "Shared data doesn't exist yet.";
        }
        System.out.println("  ------------------------------\n" + log);
    }


}

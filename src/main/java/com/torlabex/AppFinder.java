/*
 * Tells whether a package is installed by asking the package manager for its info, taking
 * NameNotFoundException as absent; with launch true it also starts the package's launch activity
 * when one exists, and returns true either way.
 */
package com.torlabex;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Finds out whether another app is installed, and launches it when asked.
 */
public class AppFinder {

    public static boolean isPackageInstalled(Context context, String packageName, Boolean launch) {
        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }

        if (launch) {
            Intent launchIntent = packageManager.getLaunchIntentForPackage(packageName);
            if (launchIntent != null) {
                context.startActivity(launchIntent);
            }
        }
        return true;
    }
}

/*
 * Reads the running app's own package info and returns its versionName, with a fixed text when the
 * lookup fails.
 */
package com.zallevia.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Package information of the running app.
 */
public final class AppInfo {

    /**
     * The versionName of the package, or "unknown" when the package is not found.
     */
    public static String getVersionName(final Context context) {
        try {
            // Flags 0 asks for no extra parts of the package info; versionName itself is null when
            // the manifest sets none.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "unknown";
        }
    }
}

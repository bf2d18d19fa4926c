/*
 * Static helpers that read values from an Android Context or copy SharedPreferences: display
 * density, this app's version code, whether another package is installed, and copying preference
 * entries. Each method stands alone and keeps no state between calls.
 */
package com.zallevia.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

import java.util.Map;

/**
 * Carries Context specific information.
 */
public final class ContextUtils {

    /**
     * ChartRenderer multiplies its dp sizes by this scale factor; for example, 10 dp text at
     * density 2.0 becomes 20 pixels.
     */
    public static float getDensity(final Context context) {
        final DisplayMetrics displayMetrics =
                context.getResources().getDisplayMetrics();
        return displayMetrics.density;
    }
    
    public static int getVersionCode(final Context appContext) {
        // Starts at -1 and stays there if the package manager cannot find this app's own package
        // name.
        int versionCode = -1;
        try {
           final PackageManager manager = appContext.getPackageManager();
            final PackageInfo packageInfo = manager.getPackageInfo(
                    appContext.getPackageName(),
                    PackageManager.GET_META_DATA);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // The version code stays -1.
        }
        return versionCode;
    }

    /**
     * Copy preferences from a source to a target.
     * @param source Source shared preferences.
     * @param target Target shared preferences.
     */
    public static void copyPreferences(
            final SharedPreferences source,
            final SharedPreferences target) {
      final SharedPreferences.Editor targetEditor = target.edit();
      final Map sourcePrefs = source.getAll();
      
      // Only Boolean, Float, Integer, String and Long values are copied; null values and any other
      // stored type are skipped. Keys that exist only in the target are left as they are, because
      // the editor is never cleared.
      for (Object keyObject : sourcePrefs.keySet()) {
          final String key = (String) keyObject;
          final Object value = sourcePrefs.get(key);
          if (value != null) {
              if (value instanceof Boolean) {
                  targetEditor.putBoolean(key,
                          ((Boolean) value).booleanValue());
              }
              if (value instanceof Float) {
                  targetEditor.putFloat(key, ((Float) value).floatValue());
              }
              if (value instanceof Integer) {
                  targetEditor.putInt(key, ((Integer) value).intValue());
              }
              if (value instanceof String) {
                  targetEditor.putString(key, (String) value);
              }
              if (value instanceof Long) {
                  targetEditor.putLong(key, ((Long) value).longValue());
              }
          }
      }
      
      // All puts are applied together here in one synchronous write; the boolean result of commit
      // is not checked.
      targetEditor.commit();
    }

    /**
     * Check if package is installed.
     * @param context Application context used to access package manager.
     * @param packageName Name of the package to retrieve.
     * @return True if package is installed, otherwise false.
     */
    public static boolean isPackageInstalled(
            final Context context, final String packageName) {
        boolean isInstalled = false;
        try {
            // The lookup is used only for its NameNotFoundException; the returned ApplicationInfo
            // is discarded, and flags 0 ask for no extra data.
            context.getPackageManager().getApplicationInfo(
                    packageName, 0);
            isInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            isInstalled = false;
        }
        return isInstalled;
    }

}

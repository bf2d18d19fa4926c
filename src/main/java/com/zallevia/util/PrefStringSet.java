package com.zallevia.util;

import android.content.SharedPreferences;
import android.util.Log;

/**
 * Simulates a set of strings stored in a single string preference,
 * with the values separated by colons.
 */
public final class PrefStringSet {

    /**
     * Escaping keeps a colon inside a value from splitting it. A value already in the set is not
     * added again. commit() writes synchronously.
     */
    public static synchronized void addValue(
            final SharedPreferences settings,
            final String key, final String value) {
        if (!containsValue(settings, key, value)) {
           
            String allValues = settings.getString(key, "");
           
            final String escapedValue = StringUtils.escape(value);
           
            // The first value is stored without a separator: "" becomes "a", then "a" becomes
            // "a:b".
            if (allValues == null || allValues.length() <= 0) {
                settings.edit().putString(
                        key, "" + escapedValue).commit();
            } else {
                settings.edit().putString(
                    key, (allValues + ":" + escapedValue)).commit();
            }
        }
    }

    /**
     * The value is escaped first, because the stored string holds escaped values.
     */
    public static synchronized void removeValue(
            final SharedPreferences settings,
            final String key, final String value) {
       
        final String escapedValue = StringUtils.escape(value);
        String allValues = settings.getString(key, "");
       
        // Values are matched whole: "1" is not found inside "11".
        if (!(":" + allValues + ":").contains(":" + escapedValue + ":")) {
            Log.e("stringSet", "set does not contain value "
                    + escapedValue);
        } else {
           
            // The value starts the string when it is followed by a colon or the end.
            if ((allValues + ":").startsWith(escapedValue + ":")) {
                // A string no longer than the value means it was the only entry. Putting null
                // removes the key.
                if (allValues.length() <= escapedValue.length()) {
                    settings.edit().putString(key, null).commit();
                } else {
                    // For "a:b", removing "a" leaves "b".
                    settings.edit().putString(key,
                            allValues.substring(escapedValue.length() + 1)).commit();
                }
            } else {
              //Not the first item.
                allValues = (allValues + ":").replace(
                        ":" + escapedValue + ":", ":");
                allValues = allValues.substring(0, allValues.length() - 1);
                // For "a:b:c", removing "b" strips ":b" and leaves "a:c".
                settings.edit().putString(key, allValues).commit();
            }
           
        }
    }
   
    /**
     * Checks if the stored string set contains the value.
     * @param value The value to find.
     * @return True if the set contains the value, false other way.
     */
    private static synchronized boolean containsValue(
            final SharedPreferences settings,
            final String key, final String value) {
        // getValues unescapes its results, so they are compared with the raw value.
        final String[] values = getValues(settings, key);
        boolean contains = false;
        for (String aValue : values) {
            if (aValue.equals(value)) {
                contains = true;
                break;
            }
        }
       
        return contains;
    }

    public static synchronized String[] getValues(
            final SharedPreferences settings,
            final String key) {
        // A null default lets a missing key and an empty string both give an empty array.
        final String valueString = settings.getString(
                key, null);
        final String[] values;
        if (valueString == null || valueString.equals("")) {
            values = new String[0];
        } else {
            // Splitting on colons works because stored values have their colons escaped.
            values = valueString.split(":");
            
            for (int i = 0; i < values.length; i++) {
                values[i] = StringUtils.unescape(values[i]);
            }

            Log.e("test", "set data: " + valueString
                    + ", length " + values.length);
        }
        return values;
    }

}

package com.zallevia.util;

/**
 * String parsing and escaping utilities.
 */
public final class StringUtils {

    /**
     * String representation of special chars.
     */
    public static final String[] SPECIAL_CHARS = new String[]{
            "&",
            "-",
            "/",
            "#",
            "+",
            "~",
            "!",
            "@",
            "$",
            "%",
            "*"
    };

    /**
     * Parses a float value from a string.
     * @param anyFloatString Text containing a float value.
     * @return Float value in the string, if any.
     */
    public static float parseFloat(final String anyFloatString) {
        // Keeps digits, commas and points, and turns commas into points. "1.234,5 kWh" becomes
        // "1.234.5", then "1234.5". A minus sign is dropped, so "-3" gives 3.0.
        float floatValue = 0;
        if (anyFloatString == null) {
            floatValue = 0;
        } else {
            String parsableString = new String(anyFloatString).replaceAll(
                    "[^0-9,\\.]", "");
            parsableString = parsableString.replaceAll("[,]", ".");
            // Points alone, as in "kWh.", hold no digit and give 0 too.
            if (parsableString.replace(".", "").length() <= 0) {
                floatValue = 0;
            } else {
                //Ensure that no more than one decimal point is present.
                while (parsableString.lastIndexOf(".")
                        != parsableString.indexOf(".")) {
                    // Removes the earliest point each time, so only the last one stays as the
                    // decimal separator.
                    parsableString = parsableString.replaceFirst("[\\.]", "");
                }
                floatValue = Float.valueOf(parsableString);
            }
        }

        return floatValue;
    }

    /**
     * Parses an integer value from a string.
     * @param anyIntString Text containing an integer value.
     * @return Int value in the string, if any.
     */
    public static int parseInt(final String anyIntString) {
        // Every non-digit is stripped and the digits are joined: "-12 a3" gives 123. More digits
        // than an int holds makes Integer.valueOf throw NumberFormatException.
        int integerValue = 0;
        if (anyIntString == null) {
            integerValue = 0;
        } else {
            final String intString = new String(anyIntString);
            final String parsableString = intString.replaceAll("[^0-9]", "");
            if (parsableString.length() <= 0) {
                integerValue = 0;
            } else {
                integerValue = Integer.valueOf(parsableString).intValue();
            }
        }

        return integerValue;
    }

    /**
     * Parses an long integer value from a string.
     * @param anyLongString Text containing a long integer value.
     * @return Long Int value in the string, if any.
     */
    public static long parseLong(final String anyLongString) {
        // Same stripping as parseInt. More digits than a long holds makes Long.valueOf throw
        // NumberFormatException.
        long longIntegerValue = 0;
        if (anyLongString == null) {
            longIntegerValue = 0;
        } else {
            final String longString = new String(anyLongString);
            final String parsableString = longString.replaceAll("[^0-9]", "");
            if (parsableString.length() <= 0) {
                longIntegerValue = 0;
            } else {
                longIntegerValue = Long.valueOf(parsableString).longValue();
            }
        }

        return longIntegerValue;
    }

    /**
     * Replaces all colons of a string with a placeholder so the string
     * can be stored in a colon separated list.
     * @param source The source text to escape.
     * @return The escaped text, or null if the source is null.
     */
    public static String escape(final String source) {
        String sanitized = source;
        if (sanitized == null) {
            sanitized = null;
        } else {
            // Each colon becomes the placeholder, and unescape turns the placeholder back into a
            // colon.
            sanitized = sanitized.replace(":", "{56ZS2}");
        }
        return sanitized;
    }

    /**
     * Restores the colons replaced by {@link #escape(String)}.
     * @param source The escaped text.
     * @return The original text, or null if the source is null.
     */
    public static String unescape(final String source) {
        String sanitized = source;
        if (sanitized == null) {
            sanitized = null;
        } else {
            sanitized = sanitized.replace("{56ZS2}", ":");
        }
        return sanitized;
    }

}

package com.zallevia.util;

/**
 * Class that has a two digit format method.
 */
public final class TwoDigitFormat {

    /**
     * Pads single-character results: 7 gives "07", 12 stays "12".
     */
    public static String twoDigits(final int value) {
        String digitString = String.valueOf(value);
        if (digitString.length() < 2) {
            digitString = "0" + digitString;
        }
        return digitString;
    }

}

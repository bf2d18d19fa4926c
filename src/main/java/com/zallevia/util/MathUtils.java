package com.zallevia.util;

/**
 * Static mathematical utilities.
 */
public final class MathUtils {

    /**
     * Round a decimal value to a given number of decimals.
     * @param value Value to round.
     * @param decimalCount Amount of decimals to keep.
     * @return Rounded value.
     */
    public static double round(final double value, final int decimalCount) {
        // For round(3.14159, 2) the factor is 100 and Math.round(314.159) is 314, giving 3.14.
        final double roundFactor = Math.pow(10, decimalCount);
        return Math.round(value * roundFactor) / roundFactor;
    }

}

/*
 * Fixed English month names, where index 0 is January to match Calendar.MONTH and index 11 is
 * December.
 */
package com.zallevia.trafficcounter.extra;

/**
 * Month names indexed by Calendar.MONTH.
 */
public final class MonthNames {

    public static final String[] months = {"January", "February", "March", "April", "May", "June",
            "July", "August", "September", "October", "November", "December"};
}

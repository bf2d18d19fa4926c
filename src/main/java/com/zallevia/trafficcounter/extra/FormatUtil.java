package com.zallevia.trafficcounter.extra;

import android.content.Context;

import com.zallevia.trafficcounter.counter.CounterType;

import java.util.Calendar;
import java.util.Currency;
import java.util.Locale;

/**
 * Supports formatting usage values.
 *
 */
public final class FormatUtil {

    /**
     * Rounds to one decimal, half up: 12.34 gives 12.3, 12.36 gives 12.4.
     */
    public static float roundOneDecimal(float f) {
        double pow = Math.pow(10.0, 1);
        // Math.round on a double returns a long, which is cast back to float before dividing.
        return (float) Math.round(f * pow) / (float) pow;
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * Formats a unix timestamp into a string that can be used as a 
     * human-readable label.
     * 
     * @param unixUtc	unix timestamp to format
     * 
     * @return the formatted timestamp, usually like '29.11.2010 - 12:35'
     */
    public static String formatTime(long unixUtc) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(unixUtc);
        int minute = calendar.get(Calendar.MINUTE);
        // Hour and minute are padded, day and month are not, e.g. day 5, month 3 at 9:07 gives
        // "5.3.<year> - 09:07".
        String paddedMinute = padTwoDigits(minute);

        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        String paddedHour = padTwoDigits(hour);

        int year = calendar.get(Calendar.YEAR);

        // Calendar.MONTH is zero-based; adding 1 gives 1 to 12.
        int month = calendar.get(Calendar.MONTH) + 1;

        int day = calendar.get(Calendar.DAY_OF_MONTH);

        String str = "" + day;
        str += "." + month;
        str += "." + year;
        str += " - " + paddedHour + ":" + paddedMinute;
        return str;
    }

    /**
     * Formats a amount of usage measured by an instance of CounterType before.
     * Usually this will be used to prepare the amount for displaying.
     * 
     * @param type	type of usage to be formatted
     * @param usage	usage to be formatted
     * 
     * @return the formatted usage with its unit, e.g. '123.4mb'
     */
    public static String formatUsage(CounterType type, long usage) {
        String unit = getUnitName(type);
        String usageStr = "Error";

        switch (type) {
            case CELL:
            case WIFI:
                usageStr = formatMegabytes(usage);
                break;
            case CALL:
                // CALL usage is divided by 60 and truncated: 125 gives "2min".
                usageStr = "" + (long) ((double) usage / 60d);
                break;
            case SMS:
                usageStr = "" + usage;
                break;
        }

        return usageStr + unit;
    }

    /**
     * Only single characters get padded; 0 to 9 become "00" to "09", and -5 stays "-5".
     */
    private static String padTwoDigits(int i) {
        String s = String.valueOf(i);
        if (s.length() < 2) {
            return "0" + s;
        } else {
            return s;
        }
    }

    /**
     * Formats an amount of traffic usage measured in bytes
     * into Megabytes (with 1024*1024 exactly), rounded to one
     * decimal; values of 1000 and more are shown without decimals.
     * 
     * @param bytes	usage in bytes
     * 
     * @return		usage in megabytes, e.g. "200.1" or "1200"
     */
    public static String formatMegabytes(long bytes) {
        // 1048576 is 1024*1024, so 1572864 bytes gives 1.5.
        float value = (float) bytes / 1048576f;

        // only display rounded decimal values when under 1000 mb
        value = FormatUtil.roundOneDecimal(value);
        if (value < 1000f) {
            return "" + value;
        } else {
            // The cast drops the ".0" that a float string would show.
            return "" + (int) value;
        }
    }

    /**
     * Determines the currency symbol for use on gui elements in the 
     * application, falling back to "$" if the default locale has none.
     * 
     * @return String the local currency symbol, e.g. "€"
     */
    public static String getCurrencySymbol() {
        String currencySymbol = "$";

        try {
            // getInstance throws IllegalArgumentException for a locale without a supported
            // country, e.g. a language-only locale; then "$" is kept.
            Currency currency = Currency.getInstance(Locale.getDefault());
            currencySymbol = currency.getSymbol();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        return currencySymbol;
    }

    /**
     * Returns the readable name of an CounterType.
     * 
     * @param type 	the instance of the CounterType
     * @return		the type as a readable String in English ("Cell")
     */
    public static String getTypeName(CounterType type) {
        // "Error" is returned only for a CounterType value not listed below.
        String typeName = "Error";

        switch (type) {
            case CELL:
                typeName = "Cell";
                break;
            case WIFI:
                typeName = "Wifi";
                break;
            case CALL:
                typeName = "Call";
                break;
            case SMS:
                typeName = "SMS";
                break;
        }

        return typeName;
    }

    /**
     * Returns the "unit" name of an CounterType, e.g. "mb".
     * 
     * @param type 	instance of the CounterType
     * @return		unit as String, e.g. "mb"
     */
    public static String getUnitName(CounterType type) {
        String unitName = "Error";

        switch (type) {
            case CELL:
            case WIFI:
                unitName = "mb";
                break;
            case CALL:
                unitName = "min";
                break;
            case SMS:
                // SMS counts have no unit, so the number is shown bare.
                unitName = "";
                break;
        }

        return unitName;
    }

}

/*
 * Builds two ordinal-indexed tables at class load. enumTimespanMap maps ALL, WEEK, MONTH and TODAY
 * to 1 to 4 in that order, which is not declaration order. enumCounterTypeMap maps SMS to 1 and
 * CALL to 2, leaving CELL and WIFI at 0. Each entry is guarded separately, so a constant failing
 * to resolve leaves only its own slot 0.
 */
package com.zallevia.trafficcounter.counter;

final class TimespanSwitchMap
{
    static final int[] enumTimespanMap;
    static final int[] enumCounterTypeMap;

    static
    {
        enumTimespanMap = new int[Timespan.values().length];

        try
        {
            enumTimespanMap[Timespan.ALL.ordinal()] = 1;
        } catch (NoSuchFieldError e)
        {
        }
        try
        {
            enumTimespanMap[Timespan.WEEK.ordinal()] = 2;
        } catch (NoSuchFieldError e)
        {
        }
        try
        {
            enumTimespanMap[Timespan.MONTH.ordinal()] = 3;
        } catch (NoSuchFieldError e)
        {
        }
        try
        {
            enumTimespanMap[Timespan.TODAY.ordinal()] = 4;
        } catch (NoSuchFieldError e)
        {
        }

        enumCounterTypeMap = new int[CounterType.values().length];

        try
        {
            enumCounterTypeMap[CounterType.SMS.ordinal()] = 1;
        } catch (NoSuchFieldError e)
        {
        }
        try
        {
            enumCounterTypeMap[CounterType.CALL.ordinal()] = 2;
        } catch (NoSuchFieldError e)
        {
        }
    }
}

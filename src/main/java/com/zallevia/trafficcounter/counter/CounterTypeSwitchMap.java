/*
 * Holds a table indexed by CounterType ordinal with CELL mapped to 1 and WIFI to 2, while SMS and
 * CALL stay 0, as does any constant unresolvable at run time.
 */
package com.zallevia.trafficcounter.counter;

final class CounterTypeSwitchMap
{
    static final int[] enumCounterTypeMap;

    static
    {
        enumCounterTypeMap = new int[CounterType.values().length];

        try
        {
            enumCounterTypeMap[CounterType.CELL.ordinal()] = 1;
        } catch (NoSuchFieldError e)
        {
        }
        try
        {
            enumCounterTypeMap[CounterType.WIFI.ordinal()] = 2;
        } catch (NoSuchFieldError e)
        {
        }
    }
}

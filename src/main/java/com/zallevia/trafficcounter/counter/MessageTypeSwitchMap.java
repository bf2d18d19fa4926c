/*
 * Holds a table indexed by MessageType ordinal with SENT mapped to 1 and RECEIVED to 2, while
 * DRAFT stays 0, as does any constant unresolvable at run time.
 */
package com.zallevia.trafficcounter.counter;

final class MessageTypeSwitchMap
{
    static final int[] enumMessageTypeMap;

    static
    {
        enumMessageTypeMap = new int[MessageType.values().length];

        try
        {
            enumMessageTypeMap[MessageType.SENT.ordinal()] = 1;
        } catch (NoSuchFieldError e)
        {
        }
        try
        {
            enumMessageTypeMap[MessageType.RECEIVED.ordinal()] = 2;
        } catch (NoSuchFieldError e)
        {
        }
    }
}

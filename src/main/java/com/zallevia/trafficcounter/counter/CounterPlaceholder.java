/*
 * Declares an empty final class with no members or behavior.
 */
package com.zallevia.trafficcounter.counter;

public final class CounterPlaceholder {}

/*
 * An immutable chart point with x, y and a label, whose natural order compares x only, so sorting
 * puts points left to right.
 */
package com.zallevia.chart;

/**
 * One point of a chart, ordered by its x value.
 */
public final class DataPoint implements Comparable<DataPoint> {

    public final double x;
    public final double y;
    public final String label;

    public DataPoint(final double x, final double y, final String label) {
        this.x = x;
        this.y = y;
        this.label = label;
    }

    @Override
    public int compareTo(final DataPoint other) {
        // Double.compare orders NaN after every number and treats two points with equal x as
        // equal, whatever their y.
        return Double.compare(x, other.x);
    }
}

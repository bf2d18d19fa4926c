package com.zallevia.chart;

import java.util.Collections;
import java.util.Vector;

/**
 * Set containing all data points.
 */
public final class ChartData {

    /**
     * Read directly by ChartRenderer, which copies it before drawing.
     */
    public Vector points = new Vector();

    /**
     * Adds a point on the chart.
     * @param xValue X value of point.
     * @param yValue Y value of point.
     * @param xLabel Label for the x-axis (optional).
     */
    public final void addPoint(final double xValue, final double yValue,
            final String xLabel) {
        points.add(new DataPoint(xValue, yValue, xLabel));
        // Re-sorted after every add using DataPoint's natural ordering. The renderer takes the
        // last point's x as the full x range.
        Collections.sort(points);
    }

    public final double getMaxY() {
        // Starts at 0, so with no points, or only negative y values, the result is 0.
        double maxY = 0;
        for (Object pointObject : points) {
            final DataPoint point = (DataPoint) pointObject;
            if (point.y > maxY) {
                maxY = point.y;
            }
        }

        return maxY;
    }

    public final double getSum() {
        // Shown rounded by the renderer as the unit text.
        double sum = 0;
        for (Object pointObject : points) {
            final DataPoint point = (DataPoint) pointObject;
            sum += point.y;
        }

        return sum;
    }

}

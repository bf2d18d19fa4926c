/*
 * A custom view that owns one chart data set and one renderer and passes both, with its current
 * size, to the renderer on every draw. Nothing here calls invalidate, so a caller that changes the
 * data from getChartData must request the redraw itself.
 */
package com.zallevia.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/**
 * View that draws its ChartData with its ChartRenderer over its whole area.
 */
public final class ChartView extends View {

    private final ChartData chartData = new ChartData();
    private final ChartRenderer renderer;

    public ChartView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        renderer = new ChartRenderer(context);
    }

    public final ChartData getChartData() {
        return chartData;
    }

    public final ChartRenderer getRenderer() {
        return renderer;
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        // Width and height are read at draw time, so the renderer always gets the size of the
        // current layout.
        renderer.draw(canvas, chartData, getWidth(), getHeight());
    }
}

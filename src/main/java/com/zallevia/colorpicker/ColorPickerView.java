/*
 * A two-part color picker. The top three quarters show a hue gradient drawn one pixel column at a
 * time, and the bottom quarter is filled with the selected color. A touch sets the color through
 * setColor, which invalidates so onDraw repaints the swatch. Drawing and touch both use colorAt,
 * so the picked color matches the column under the finger.
 */
package com.zallevia.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Hue band over the upper part and the current color below it. A touch on the band picks the
 * fully saturated, bright color of that hue.
 */
public final class ColorPickerView extends View {

    private final Paint paint = new Paint();
    private int color = Color.WHITE;

    public ColorPickerView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public final void setColor(final int color) {
        this.color = color;
        invalidate();
    }

    public final int getColor() {
        return color;
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        final int width = getWidth();
        // Integer math, e.g. a height of 201 gives a band of 603 / 4 = 150 rows.
        final int bandHeight = getHeight() * 3 / 4;
        for (int x = 0; x < width; x++) {
            paint.setColor(colorAt(x, width));
            canvas.drawRect(x, 0, x + 1, bandHeight, paint);
        }
        paint.setColor(color);
        canvas.drawRect(0, bandHeight, width, getHeight(), paint);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // Dragging keeps updating the color; other actions such as ACTION_UP change nothing but
        // are still consumed by returning true.
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
            setColor(colorAt((int) event.getX(), getWidth()));
        }
        return true;
    }

    private static int colorAt(final int x, final int width) {
        // x is clamped to 0..width-1 so touches outside the view still give a valid hue, and the
        // divisor is at least 1 so a zero width cannot divide by zero; e.g. width 360 and x 90
        // give hue 90, and the hue never reaches 360.
        final float hue = 360f * Math.max(0, Math.min(x, width - 1)) / Math.max(1, width);
        return Color.HSVToColor(new float[] {hue, 1f, 1f});
    }
}

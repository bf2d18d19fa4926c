package com.zallevia.chart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.zallevia.util.ContextUtils;
import com.zallevia.util.MathUtils;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Renders graph components to a canvas.
 */
public final class ChartRenderer {

    /**
     * Used only to read the display density in initPaints.
     */
    private Context context = null;

    //Paint objects.
    private Paint linePaint;
   

    //Paints the chart background.
    private Paint backgroundPaint;
   
    //Paints the fill color.
    private Paint fillPaint;

    //Defines the color of labels and axis.
    private Paint labelPaint;
    private Paint titlePaint;
   
    //Paints the axis.
    private Paint axisPaint;
   
    //Paints the unit text, such as 'kWh'.
    private Paint unitPaint;

    //Colors.
   
    //Color of labels and axis.
    private int labelColor = Color.parseColor("#DCD0D0");
   
    //Color of unit text, if present.
    private int unitColor = Color.parseColor("#DCD0D0");
   
    //Color of line.
    private int lineColor = Color.parseColor("#999093");
   
    private int fillColor = Color.parseColor("#999093");
   
    //Color of background canvas.
   private int backgroundColor = Color.parseColor("#283f46");
   /**
    * Range 0 to 255. Applied after setColor, so it replaces the alpha of backgroundColor.
    */
   private int backgroundAlpha = 180;
  
    //Textsizes and pixel values.
    private float textSizeDp = 10.0f;
    /**
     * Pixel size derived from textSizeDp times density in initPaints.
     */
    private float textSize;

    private float unitTextSizeDp = 12.0f;
    private float unitTextSize;

    //Width in pixels of axis.
    private float axisStrokeWidth = 3.0f;

    //Length in pixels of axis ticks.
    private float tickLength;

    //Padding for labels.
    private float labelPadding;

    //Default line stroke width.
    private float lineStrokeWidth = 3.5f;

    //Density of current display.
    private float density;

    //Settings.

    //Defines whether the sum with prefix and unit should be shown.
    private boolean showUnit = true;

    //Defines wether axes should be visible or not.
    private boolean showAxes = true;

    //Defines wether ticks should be visible or not.
    private boolean showTicks = true;

    //Defines whether labels should be shown or not.
    private boolean showLabels = true;

    //Number of ticks/label values visible on y-axis.
    private int tickCount = 5;

    //Contains the points and all other information that defines the graph.
    private ChartData data = null;

    //Width of graph canvas.
    private int width = 0;
    //Height of graph canvas.
    private int height = 0;

    private String unitSuffix = "";

  

    /**
     * Prefix to show. eg "RM ".
     */
    private String unitPrefix = "";

    /**
     * The context must be set before initPaints, which reads the density from it.
     */
    public ChartRenderer(final Context context) {
        super();
        this.context = context;
        initPaints();
    }

    /**
     * Rebuilds every paint from the current fields. A setter that changes a color, size or width
     * must call this, or the paints keep the old values. At density 2.0, 10 dp text becomes 20 px.
     */
    private void initPaints() {
        this.density = ContextUtils.getDensity(context);

        this.textSize = textSizeDp * density;
        this.unitTextSize = this.unitTextSizeDp * density;

        // Not density scaled: 2 x 3.0 gives 6 px, and thinAxis makes it 3 px.
        this.tickLength = 2 * axisStrokeWidth;
        this.labelPadding = 3 * density;

        this.backgroundPaint = new Paint();
        backgroundPaint.setColor(backgroundColor);
        backgroundPaint.setAlpha(backgroundAlpha);
       
        this.linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(lineColor);
        linePaint.setStrokeWidth(lineStrokeWidth);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        // The line path is a closed area, so filling and stroking draws it as a band with a thick
        // outline.
        linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
       
        this.fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(this.fillColor);
       
        fillPaint.setStyle(Paint.Style.FILL);
       
        this.labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setColor(this.labelColor);
        labelPaint.setTextSize(this.textSize);
        labelPaint.setTypeface(Typeface.DEFAULT);
        labelPaint.setTextAlign(Paint.Align.LEFT);
       
        this.titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        titlePaint.setColor(this.labelColor);
        titlePaint.setTextSize(this.textSize);
        titlePaint.setTypeface(Typeface.DEFAULT);

        this.axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        axisPaint.setColor(this.labelColor);
        axisPaint.setStrokeWidth(this.axisStrokeWidth);

        this.unitPaint = new Paint();
        unitPaint.setTextAlign(Paint.Align.RIGHT);
        unitPaint.setColor(this.unitColor);
        unitPaint.setTextSize(this.unitTextSize);
        unitPaint.setAntiAlias(true);
    }

    /**
     * Draws the chart to a given canvas.
     * @param canvas Canvas to draw the chart on.
     * @param chartData Chart values.
     * @param width Chart area width.
     * @param height Chart area height.
     */
    public final void draw(final Canvas canvas,
            final ChartData chartData, final int width, final int height) {

        // Each call overwrites these fields, and drawChart reads the values of the latest call.
        this.width = width;
        this.height = height;

        this.data = chartData;

        drawChart(canvas);
    }

    /**
     * Draws the chart to an image and returns a Bitmap.
     * @param chartData Chart data as points.
     * @param width Width in pixels of the chart.
     * @param height Height in pixels of the chart.
     * @return A bitmap containing the chart.
     */
    public final Bitmap renderToBitmap(
            final ChartData chartData,
            final int width,
            final int height) {

        this.width = width;
        this.height = height;
        this.data = chartData;

        // Width and height must be positive; createBitmap rejects zero sizes.
        final Bitmap generatedGraph = Bitmap.createBitmap(
                this.width, this.height, Bitmap.Config.ARGB_8888);

        drawChart(new Canvas(generatedGraph));

        return generatedGraph;
    }

    /**
     * Renders graph points on canvas.
     * @param canvas Canvas to draw the graph on.
     */
    private void drawChart(final Canvas canvas) {

        if (canvas != null) {
            final ChartData drawingData = this.data;

            // Iterates a copy, so points added during drawing do not disturb the loop.
            final CopyOnWriteArrayList points = new CopyOnWriteArrayList(
                    drawingData.points);

            // The x of the last point is used as the full x range. With a last x of 30, a point at
            // x 15 lands at half of chartAreaWidth.
            final double xRange = drawingData.points.size() > 0
                    ? ((DataPoint) drawingData.points.get(
                    drawingData.points.size() - 1)).x
                    : 0;

            // The maximum y maps to 95% of the height: with a height of 200, lineY is 200 - 190 =
            // 10.
            final double maxY = drawingData.getMaxY();

            //Paddings around the chart area.
            final float verticalPadding = 0;
            // verticalPadding is added to x coordinates and horizontalPadding to y coordinates.
            // Both are 0.
            final float horizontalPadding = 0;

            // Reserves a band below the chart area for the x labels.
            final float bottomPadding = showLabels
                    ? this.textSize + this.labelPadding : 0;
            final float chartAreaWidth = this.width
                    - horizontalPadding - horizontalPadding;
            final float chartAreaHeight = this.height
                    - verticalPadding - bottomPadding;

           
            canvas.drawRect(verticalPadding, horizontalPadding,
                    verticalPadding + chartAreaWidth,
                    horizontalPadding + chartAreaHeight, backgroundPaint);
           
            DataPoint point = null;

            //Minimum distance between x-axis ticks.
            final float minTickOffsets = 42.3f * density;
            float lineX = 0;
            // Starting one spacing to the left lets a point at x 0 get a label.
            float xLabelCoordinate = -minTickOffsets;

            final Path linePath = new Path();
           // The path starts one pixel below the bottom-left corner, so the closed shape's lower
           // edge falls outside the clip drawn later.
           linePath.setLastPoint(verticalPadding,
                   horizontalPadding + chartAreaHeight + 1);

           linePath.lineTo(
                   verticalPadding,
                horizontalPadding + chartAreaHeight);

            for (Object pointObject : points) {
                point = (DataPoint) pointObject;

               // A lone point at x 0 has no x range and sits at the left edge; all-zero values
               // have no y range and lie on the bottom.
               lineX = verticalPadding + (float)
                       (chartAreaWidth * (xRange > 0 ? point.x / xRange : 0));
                final float lineY = horizontalPadding + chartAreaHeight
                       - (float) ((chartAreaHeight * 0.95f)
                               * (maxY > 0 ? point.y / maxY : 0));

                linePath.lineTo(lineX, lineY);
                
                // A label is drawn only at least minTickOffsets past the previous one, with that
                // much room left before the right edge. At density 2.0 the spacing is about 84.6
                // px.
                if(!(xLabelCoordinate + minTickOffsets <= lineX
                       && lineX + minTickOffsets <= this.width)) {
                   // The point is already in the path; only its tick and label are skipped.
                   continue;
                }

           xLabelCoordinate = lineX;


                //Draw x-axis tick and label.
                canvas.drawLine(
                        verticalPadding + lineX
                        + this.axisStrokeWidth / 2,
                        horizontalPadding + chartAreaHeight,
                        verticalPadding + lineX
                        + this.axisStrokeWidth / 2,
                        horizontalPadding
                        + chartAreaHeight + this.tickLength, axisPaint);

                if (showLabels) {
                    // Drawn 5 px right of the tick. Adding a third of the text size below the tick
                    // roughly places the baseline.
                    canvas.drawText(point.label, verticalPadding + lineX + 5,
                        horizontalPadding + chartAreaHeight
                        + this.labelPadding + this.tickLength
                        + textSize / 3, labelPaint);
                   }
            }
           
           // Closes the shape down to the bottom-right, below the baseline, so the fill covers the
           // area under the line.
           linePath.lineTo(verticalPadding + chartAreaWidth,
                    horizontalPadding + chartAreaHeight);
           linePath.lineTo(verticalPadding + chartAreaWidth,
                    horizontalPadding + chartAreaHeight + 1);
            // Clipping to the chart area keeps the stroke and the one-pixel extensions out of the
            // label band. The saved clip is restored below, so the caller's canvas is unchanged.
            canvas.save();
            canvas.clipRect(new RectF(verticalPadding, horizontalPadding,
                    verticalPadding + chartAreaWidth,
                    horizontalPadding + chartAreaHeight));
            canvas.drawPath(linePath, this.linePaint);
           // The fill drawn after the stroke covers the stroke's inner half, so only the outer
           // half shows around the area.
           canvas.drawPath(linePath, this.fillPaint);
           
           canvas.restore();


            //Draw unit value text top right.

            if (this.showUnit) {
                // Used as an inset from the right edge; unitPaint is right-aligned.
                final float unitRightInset = this.unitTextSize / 5;
                // The sum is rounded to a whole number: with prefix "$ ", a sum of 12.6 and an
                // empty suffix, this shows "$ 13".
                canvas.drawText(unitPrefix
                        + Math.round(this.data.getSum())
                        + unitSuffix,
                verticalPadding + chartAreaWidth - unitRightInset,
                     horizontalPadding + this.unitTextSize, this.unitPaint);
            }

            if (showAxes) {
                //Draw y-axis.
                canvas.drawLine(
                        verticalPadding + axisStrokeWidth / 2,
                        horizontalPadding,
                        verticalPadding + axisStrokeWidth / 2,
                        horizontalPadding + chartAreaHeight, axisPaint);

                //Draw x-axis.
                canvas.drawLine(verticalPadding,
                        horizontalPadding
                        + chartAreaHeight - axisStrokeWidth / 2,
                        verticalPadding
                        + chartAreaWidth,
                        horizontalPadding + chartAreaHeight - axisStrokeWidth / 2,
                        axisPaint);
            }

            if (showTicks) {
                // Ticks sit at i/tickCount of the 95% height; none is drawn at 0. With 5 ticks and
                // maxY 40, the labels read 8.0, 16.0, 24.0, 32.0 and 40.0.
                for (int i = 1; i <= tickCount; i++) {
                    final float y = horizontalPadding
                        + chartAreaHeight
                        - (chartAreaHeight * 0.95f) * (i / (float) tickCount);

                    final String yLabel =
                        MathUtils.round((i / (float) tickCount)
                                * maxY, 1) + unitSuffix;

                    canvas.drawLine(verticalPadding, y,
                            verticalPadding + this.tickLength, y, axisPaint);
                    canvas.drawText(yLabel, verticalPadding + this.tickLength
                            + this.labelPadding, y + textSize / 3, labelPaint);
                }
            }
       }
    }
    
    /**
     * Only read during drawing, so no paint rebuild is needed.
     */
    public final void setUnitSuffix(final String suffix) {
        this.unitSuffix = suffix;
    }

    /**
     * Changes the label text size.
     * @param sizeInDp The dp (density scaled pixel) value to apply.
     */
    public final void setTextSize(final float sizeInDp) {
        this.textSizeDp = sizeInDp;
        // Recomputes the pixel text size from the new dp value.
        initPaints();
    }

    public final void setUnitTextSize(final float sizeInDp) {
        this.unitTextSizeDp = sizeInDp;
        initPaints();
    }

    public final void hideLabels() {
        this.showLabels = false;
    }

    public final void hideTicks() {
        this.showTicks = false;
    }

    public final void hideUnit() {
        this.showUnit = false;
    }

    public final void hideAxes() {
        this.showAxes = false;
    }

    /**
     * Prefix to show. eg "$ ".
     */
    public final void setUnitPrefix(final String prefix) {
        this.unitPrefix = prefix;
    }
   
  

   //Color of line.
   public final void setLineColor(int color){
       this.lineColor = color;
      initPaints();
   }
   
   public final void setFillColor(int color){
       this.fillColor = color;
      initPaints();
   }
   
   public final void makeBackgroundTransparent() {
       // The background rectangle becomes invisible; everything else is still drawn.
       this.backgroundAlpha = 0;
       initPaints();
   }

   public final void showSingleTick() {
       // tickCount is only read during drawing, so the paints stay as they are.
       this.tickCount = 1;
   }

   public final void thinAxis() {
       // Also halves the tick length, to 3 px, since initPaints derives it from the axis width.
       this.axisStrokeWidth = 1.5f;
       initPaints();
   }

   public final void thickLine() {
       // Twice the default width.
       this.lineStrokeWidth = 7.0f;
       initPaints();
   }
  }

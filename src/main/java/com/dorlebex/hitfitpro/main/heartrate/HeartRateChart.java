/*
 * Draws a smoothed heart-rate curve over a three-band grid, with y-axis labels, start and end
 * labels, and a tooltip on one selected point. Data enters through setDataRange, setDataLabels,
 * setDataFull or setDatas, which store the list, optionally round the y range to multiples of 15
 * through updateRange, and invalidate. onLayout caches the view size, paddings and line gradient,
 * which onDraw then uses to draw the grid, labels, curve and selected point in that order. X
 * spacing comes from computeStepX and y from normalize. The setters and drawSelectedPoint
 * synchronize on the same string-literal lock.
 */
package com.dorlebex.hitfitpro.main.heartrate;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.common.util.DensityUtils;

import java.util.List;

public class HeartRateChart extends View {
    Context context;

    /**
     * Extra insets for the plot frame; left and right stay 0 in this class, while top and bottom
     * are set in onLayout.
     */
    float leftPadding = 0;
    float rightPadding = 0;
    float topPadding = 0;
    float bottomPadding = 0;

    /**
     * Horizontal offset of the first data point from leftPadding, leaving room for the y-axis
     * labels (34dp).
     */
    float plotLeft;
    /**
     * Space kept free right of the x slots (14dp); computeStepX subtracts it from the usable
     * width.
     */
    float rightMargin;
    Paint gridPaint;
    Paint labelPaint;
    Paint linePaint;
    Paint tooltipPaint;
    Paint pointPaint;
    Paint valuePaint;

    //Data
    List<Integer> datas;
    /**
     * Y-axis labels drawn from bottom to top; updateRange overwrites all three from the rounded
     * range.
     */
    String[] axisLabels = {"0", "68", "136"};

    int viewWidth;
    int viewHeight;
    float maxValue = 206;
    float minValue = 0;
    float stepX;
    float plotHeight;

    /**
     * Field initializers run after the View constructor, so getResources() is usable here.
     * Both are later replaced by setDataLabels; setDataFull replaces only endLabel.
     */
    String endLabel = getResources().getString(R.string.heartRate_end);
    String startLabel = getResources().getString(R.string.heartRate_start);


    /**
     * Number of x slots across the plot, set only by setDataLabels and setDataFull; while it is 0
     * the width is split by minValueCount.
     */
    int totalCount;

    /**
     * Minimum number of x slots, so a short series is not stretched across the whole width.
     */
    int minValueCount = 10;

    public HeartRateChart(Context context) {
        super(context);
        init(context);

    }

    public HeartRateChart(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HeartRateChart(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        plotLeft = DensityUtils.dpToPxByDensity(34f, context);
        rightMargin = DensityUtils.dpToPxByDensity(14f,context);
        gridPaint = new Paint();
        gridPaint.setAntiAlias(true);
        gridPaint.setColor(context.getResources().getColor(R.color.mainGray));
        gridPaint.setStrokeWidth(DensityUtils.dpToPxByDensity(0.5f, context));

        labelPaint = new Paint();
        labelPaint.setAntiAlias(true);
        labelPaint.setColor(context.getResources().getColor(R.color.mainGray));
        labelPaint.setTextSize(context.getResources().getDimension(R.dimen.heart_rate_chart_text_size));

        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(DensityUtils.dpToPxByDensity(1f, context));
        linePaint.setStyle(Paint.Style.STROKE);

        tooltipPaint = new Paint();
        tooltipPaint.setAntiAlias(true);
        tooltipPaint.setColor(context.getResources().getColor(R.color.mainWhite));

        pointPaint = new Paint();
        pointPaint.setAntiAlias(true);
        pointPaint.setColor(context.getResources().getColor(R.color.mainWhite));

        valuePaint = new Paint(Paint.LINEAR_TEXT_FLAG);
        valuePaint.setAntiAlias(true);
        valuePaint.setTextSize(context.getResources().getDimension(R.dimen.heart_rate_chart_text_size));
        valuePaint.setColor(context.getResources().getColor(R.color.heartRateBlue));
        valuePaint.setStrokeWidth(DensityUtils.dpToPxByDensity(2f, context));
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Sizes are cached here for the draw methods; plotHeight is the vertical span left after
        // the top and bottom paddings.
        viewHeight = getMeasuredHeight();
        viewWidth = getMeasuredWidth();

        // The line shader is built only here, so new gradientColors show up after the next layout
        // pass.
        LinearGradient linearGradient = new LinearGradient(0, viewHeight / 3, 0, viewHeight - bottomPadding - viewHeight / 3, gradientColors, null, Shader.TileMode.CLAMP);
        linePaint.setShader(linearGradient);
        Rect rcText = new Rect();
        // Bottom padding fits one line of time-like text plus 8dp, reserving the strip where the
        // start and end labels are drawn.
        labelPaint.getTextBounds("12:30", 0, "12:30".length(), rcText);
        bottomPadding = rcText.height() + DensityUtils.dpToPxByDensity(8f, context);
        topPadding = DensityUtils.dpToPxByDensity(28f, context);

        plotHeight = viewHeight - topPadding - bottomPadding;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Grid and labels go under the curve, and the selected point's tooltip is drawn last, on
        // top of everything.
        if (showLine) {
            drawGrid(canvas);
        }
        drawAxisLabels(canvas);
        drawCurve(canvas);
        drawSelectedPoint(canvas);
    }

    private void drawSelectedPoint(Canvas canvas) {
            synchronized ("HeartRateChartLock") {
                if (!touchEnabled) {
                    return;
                }
                if (datas == null || datas.size() <= 0) {
                    return;
                }
                stepX = computeStepX(totalCount);
                //Pick the point nearest to the touch position.
                int whichOne = -1;
                if (touching) {

                    // Touches left of the first point pick index 0.
                    if (touchX < plotLeft) {
                        whichOne = 0;
                    } else {
                        // Rounds the touch offset to the nearest slot: with plotLeft 100, stepX 40
                        // and touchX 175 the remainder 35 exceeds 20, giving index 2; touchX 150
                        // leaves 10 and gives index 1. Results past the last point are clamped to
                        // it.
                        if (((touchX - plotLeft) % stepX) > (stepX/2f)) {
                            whichOne = (int) ((touchX - plotLeft) / stepX) + 1;
                        } else {
                            whichOne = (int) ((touchX - plotLeft) / stepX);
                        }
                        if (whichOne >= datas.size()) {
                            whichOne = datas.size() - 1;
                        }
                    }

                } else {
                    // Without a touch, the last point in the list is marked.
                    whichOne = datas.size() - 1;
                }

                //Draw point
                canvas.drawCircle(whichOne * stepX + plotLeft, plotHeight * normalize(datas.get(whichOne)) + topPadding, DensityUtils.dpToPxByDensity(3f, context), pointPaint);

                //Draw value
                Rect rect = new Rect();
                String valueValue = String.valueOf(datas.get(whichOne));
                valuePaint.getTextBounds(valueValue, 0, valueValue.length(), rect);
                float tooltipWidth = rect.width() + DensityUtils.dpToPxByDensity(10f, context);
                float tooltipHeight = rect.height() + DensityUtils.dpToPxByDensity(10f, context);
                // A small downward triangle between 9dp and 14dp above the point is the tooltip's
                // pointer; the rounded rectangle sits directly above it, and the text baseline is
                // 19dp above the point, centred on the point's x.
                Path path = new Path();
                path.moveTo(whichOne * stepX + plotLeft - DensityUtils.dpToPxByDensity(3f, context), plotHeight * normalize(datas.get(whichOne)) + topPadding - DensityUtils.dpToPxByDensity(14f, context));
                path.lineTo(whichOne * stepX + plotLeft + DensityUtils.dpToPxByDensity(3f, context), plotHeight * normalize(datas.get(whichOne)) + topPadding - DensityUtils.dpToPxByDensity(14f, context));
                path.lineTo(whichOne * stepX + plotLeft, plotHeight * normalize(datas.get(whichOne)) + topPadding - DensityUtils.dpToPxByDensity(9f, context));
                path.lineTo(whichOne * stepX + plotLeft - DensityUtils.dpToPxByDensity(3f, context), plotHeight * normalize(datas.get(whichOne)) + topPadding - DensityUtils.dpToPxByDensity(14f, context));
                canvas.drawPath(path, tooltipPaint);

                canvas.drawRoundRect(whichOne * stepX + plotLeft - tooltipWidth / 2, plotHeight * normalize(datas.get(whichOne)) + topPadding - tooltipHeight - DensityUtils.dpToPxByDensity(14f, context),
                        whichOne * stepX + plotLeft + tooltipWidth / 2, plotHeight * normalize(datas.get(whichOne)) + topPadding - DensityUtils.dpToPxByDensity(14f, context),
                        DensityUtils.dpToPxByDensity(5f, context),
                        DensityUtils.dpToPxByDensity(5f, context),
                        tooltipPaint);
                canvas.drawText(valueValue, whichOne * stepX + plotLeft - rect.width() / 2, plotHeight * normalize(datas.get(whichOne)) + topPadding - DensityUtils.dpToPxByDensity(19f, context), valuePaint);
            }

    }

    /**
     * Joins consecutive points with cubic Bezier segments whose control points come from
     * computeControlPoints; x is the slot index times stepX from plotLeft, and y is normalize
     * scaled into the plot area below topPadding.
     */
    private void drawCurve(Canvas canvas) {
        if (datas == null) {
            return;
        }
        if (datas.size() <= 0) {
            return;
        }

        // Uses totalCount rather than datas.size(), so when setDataFull passes a larger count a
        // partial series fills only the left part of the axis.
        stepX = computeStepX(totalCount);
        Path linePath = new Path();
        for (int i = 0; i < datas.size(); i++) {

            if (i == 0) {
                linePath.moveTo(leftPadding + plotLeft + stepX * i, plotHeight * normalize(datas.get(i)) + topPadding);
            } else {
                float[] controls = computeControlPoints(leftPadding + plotLeft + stepX * (i - 1), plotHeight * normalize(datas.get(i - 1)) + topPadding,
                        leftPadding + plotLeft + stepX * i, plotHeight * normalize(datas.get(i)) + topPadding);
                float controlX1 = controls[0];
                float controlY1 = controls[1];
                float controlX2 = controls[2];
                float controlY2 = controls[3];
                linePath.cubicTo(controlX1, controlY1, controlX2, controlY2, leftPadding + plotLeft + stepX * i, plotHeight * normalize(datas.get(i)) + topPadding);
            }
        }
        canvas.drawPath(linePath, linePaint);
        linePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST));
        canvas.drawRect(leftPadding, topPadding, viewWidth - rightPadding, viewHeight - bottomPadding, linePaint);
        linePaint.setXfermode(null);

        canvas.save();
        canvas.restore();
    }

    /**
     * Divides the width left after paddings, plotLeft and rightMargin by the slot count, never
     * fewer than minValueCount. For a 1000px view with plotLeft 100 and rightMargin 40, 5 points
     * give 86px per slot and 20 points give 43px; when the count equals the data size and is at
     * least minValueCount, the last point sits one step short of rightMargin.
     */
    private float computeStepX(int totalCount) {
        if(totalCount < minValueCount){
            return (viewWidth - leftPadding - rightPadding - plotLeft- rightMargin) / (minValueCount);
        }
        return (viewWidth - leftPadding - rightPadding - plotLeft- rightMargin) / totalCount;
    }


    /**
     * Label i is drawn 3.5dp above the grid line (3 - i) thirds down the plot, so label 0 marks
     * the bottom line and label 2 the one-third line; the top line carries no label.
     */
    private void drawAxisLabels(Canvas canvas) {
        //Heart rate y axis labels.
        for (int i = 0; i < axisLabels.length; i++) {
            Rect rect = new Rect();
            labelPaint.getTextBounds(axisLabels[i], 0, axisLabels[i].length(), rect);
            canvas.drawText(axisLabels[i], leftPadding + DensityUtils.dpToPxByDensity(5f, context), (viewHeight - topPadding - bottomPadding) / 3 * (axisLabels.length - i) + topPadding - DensityUtils.dpToPxByDensity(3.5f, context), labelPaint);
        }
        //Start and end labels.
        canvas.drawText(startLabel, leftPadding + DensityUtils.dpToPxByDensity(4f, context), viewHeight, labelPaint);
        // The end label is measured so it can be right-aligned 4dp from the edge; both labels use
        // the view's bottom edge as baseline, inside the bottomPadding strip.
        Rect rect = new Rect();
        labelPaint.getTextBounds(endLabel, 0, endLabel.length(), rect);
        canvas.drawText(endLabel, viewWidth - rect.width() - DensityUtils.dpToPxByDensity(4f, context), viewHeight, labelPaint);
    }

    /**
     * Four horizontal lines split the plot into three equal bands that match the y labels; two
     * vertical lines frame its sides.
     */
    private void drawGrid(Canvas canvas) {
        //Draw horizontal lines.
        canvas.drawLine(leftPadding, topPadding, viewWidth - rightPadding, topPadding, gridPaint);
        canvas.drawLine(leftPadding, (viewHeight - topPadding - bottomPadding) / 3f * 1 + topPadding, viewWidth - rightPadding, (viewHeight - topPadding - bottomPadding) / 3f * 1 + topPadding, gridPaint);
        canvas.drawLine(leftPadding, (viewHeight - topPadding - bottomPadding) / 3f * 2 + topPadding, viewWidth - rightPadding, (viewHeight - topPadding - bottomPadding) / 3f * 2 + topPadding, gridPaint);
        canvas.drawLine(leftPadding, viewHeight - bottomPadding, viewWidth - rightPadding, viewHeight - bottomPadding, gridPaint);

        //Draw vertical lines.
        canvas.drawLine(leftPadding, topPadding, leftPadding, viewHeight - bottomPadding, gridPaint);
        canvas.drawLine(viewWidth - rightPadding, topPadding, viewWidth - rightPadding, viewHeight - bottomPadding, gridPaint);
    }

    /**
     * Replaces data and y range but keeps totalCount and both start and end labels.
     */
    public void setDataRange(List<Integer> datas, int maxValue, int minValue) {
        synchronized ("HeartRateChartLock") {
            this.datas = datas;
            updateRange(maxValue, minValue);
            invalidate();

        }


    }

    /**
     * Also sets the slot count to the list size, so the series spans the full axis, or
     * minValueCount slots if it is shorter.
     */
    public void setDataLabels(List<Integer> datas, int maxValue, int minValue, String startLabel, String endLabel) {
        synchronized ("HeartRateChartLock") {
            this.datas = datas;
            updateRange(maxValue, minValue);
            this.startLabel = startLabel;
            this.endLabel = endLabel;
            totalCount = datas.size();
            invalidate();
        }
    }


    /**
     * Lets the caller fix totalCount independently of the list length and switch the tooltip on or
     * off.
     */
    public void setDataFull(List<Integer> datas, int maxValue, int minValue, String endLabel, boolean touch, int totalCount) {
        synchronized ("HeartRateChartLock") {
            this.datas = datas;
            updateRange(maxValue, minValue);
            touchEnabled = touch;
            this.endLabel = endLabel;
            this.totalCount = totalCount;
            invalidate();
        }
    }

    /**
     * Max is raised to the next multiple of 15 strictly above it and min is lowered to a multiple:
     * max 152 and min 58 become 165 and 45, giving labels 45, 85 and 125. Equal non-negative
     * inputs such as 60 and 60 still give a nonzero span (60 to 75).
     */
    private void updateRange(int maxValue,int minValue) {
        this.maxValue = (maxValue / 15 + 1) * 15;
        this.minValue = (minValue / 15) * 15;
        axisLabels[0] = "" + (int) this.minValue;
        axisLabels[1] = "" + (int) ((this.maxValue - this.minValue) / 3 * 1 + this.minValue);
        axisLabels[2] = "" + (int) ((this.maxValue - this.minValue) / 3 * 2 + this.minValue);
    }

    /**
     * Changes only the list; range, labels and totalCount keep their previous values.
     */
    public void setDatas(List<Integer> datas) {
        synchronized ("HeartRateChartLock") {
            this.datas = datas;
            invalidate();
        }
    }

    /**
     * Returns 0 at maxValue (top of the plot) and 1 at minValue (bottom); with the range 45 to 165
     * a value of 105 gives 0.5. Values outside the range land outside the plot area.
     */
    private float normalize(float rawValue) {
        return 1 - (rawValue - minValue) / (maxValue - minValue);
    }

    /**
     * Set on the first ACTION_DOWN and not cleared anywhere in this class, so after a touch the
     * tooltip follows touchX instead of the last point.
     */
    boolean touching;
    float touchX;

    /**
     * Every event, including up and cancel, triggers a redraw; returning true keeps the rest of
     * the gesture coming to this view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //Track the touch position.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                touchX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                touchX = event.getX();
                break;
        }
        Log.d("heartchart1", "onTouchEvent: " + touchX);
        invalidate();
        return true;
    }

    /**
     * Stops ancestors such as scroll containers from intercepting, so horizontal drags reach
     * onTouchEvent.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(event);
    }

    private boolean touchEnabled = true;
    boolean showLine = true;
    /**
     * Top-to-bottom colours of the line's vertical gradient, read only when onLayout builds the
     * shader.
     */
    int[] gradientColors = {Color.argb(255, 51, 255, 209), Color.argb(255, 51, 225, 225), Color.argb(255, 51, 204, 255)};
    /**
     * Curve smoothness [0.0, 1.0].
     */
    float smoothness = 0.5f;
    /**
     * Scales the curve in the y direction.
     */
    float yScale = 1f;

    /**
     * Computes curve control points based on input data points.
     *
     * @param x0 Data point 0 x.
     * @param y0 Data point 0 y.
     * @param x1 Data point 1 x.
     * @param y1 Data point 1 y.
     * @return Control point.
     */
    public float[] computeControlPoints(float x0, float y0, float x1, float y1) {
        // With smoothness 0.5 both control x values fall at the midpoint (x0 100 and x1 140 give
        // 120 each); keeping each control y equal to its endpoint's y makes the curve flat at
        // every data point.
        float controlX1 = x0 * (1f - smoothness) + x1 * smoothness;
        float controlY1 = y0 * yScale;
        float controlX2 = x1 * (1f - smoothness) + x0 * smoothness;
        float controlY2 = y1 * yScale;
        return new float[]{controlX1, controlY1, controlX2, controlY2};
    }

    /**
     * The text colour applies at once, but new gradient colours take effect only at the next
     * onLayout, which rebuilds the shader.
     */
    public void setColors(int[] colors, int textColor) {
        if (valuePaint != null) {
            valuePaint.setColor(textColor);
        }
        gradientColors = colors;
        invalidate();
    }

    /**
     * No invalidate here; the change shows at the next redraw.
     */
    public void setShowLine(boolean showLine) {
        this.showLine = showLine;
    }

    /**Set heart rate value mini size.
     * @param miniSize minimum number of slots on the x axis
     */
    public void setValueMiniSize(int miniSize){
        // Takes effect at the next draw, since no invalidate is requested.
        minValueCount = miniSize;
    }

    public void setTouch(boolean touch){
        touchEnabled = touch;
        // Centres the selection x; the value is used only once touching is true.
        touchX = viewWidth / 2;
        invalidate();
    }
}

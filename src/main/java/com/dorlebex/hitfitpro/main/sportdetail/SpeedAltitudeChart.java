/*
 * Custom View that draws pace and altitude as two smooth curves over a grid and shows a time
 * bubble for the point under the user's finger. setDatas copies lists and min/max bounds out of a
 * Map under a shared lock and then calls invalidate. onLayout derives the plot height from the
 * view size and label text height. onDraw paints the grid, the start/end labels, both curves and
 * the touch marker, in that order. Touch events store the finger x; drawMask snaps it to the
 * nearest sample and reports any change of index through PositionCallback.
 */
package com.dorlebex.hitfitpro.main.sportdetail;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.common.util.DensityUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SpeedAltitudeChart extends View implements Serializable {
    /**
     * Static, so every chart instance shares one monitor; setDatas and drawMask synchronize on it
     * so the lists are not swapped mid-draw.
     */
    static final String lock = "HeartRateChartLock";
    float paddingLeft = 0;
    float paddingRight = 0;
    float paddingTop = 0;
    float paddingBottom = 0;

    int viewHeight;
    int viewWidth;

    float maxHeight;

    Paint linePaint;
    Paint textPaint;
    Paint chartPaint;

    String endTime = "End";
    String startTime = "Start";

    List<Float> speedData = new ArrayList<>();
    List<Float> altitudeData = new ArrayList<>();
    List<String> timeData = new ArrayList<>();

    float maxPace, minPace;
    float maxAltitude, minAltitude;
    Paint maskPaint;
    Paint circlePaint;
    Paint maskTextPaint;
    /**
     * Last index sent to callBack; starts at -1 so the first touch always reports.
     */
    int preIndex = -1;
    PositionCallback callBack;
    /**
     * Horizontal insets for the curves, in pixels (25dp and 15dp converted in initPaints), kept
     * apart from paddingLeft/paddingRight, which are 0.
     */
    float spaceLeft;
    float spaceRight;
    float bezerModulusX = 0.5f; //系数,影响控制点的坐标位置，作用类似于影响因子0~1
    float bezerModulusY = 1f; //系数,影响控制点的坐标位置
    Context context;
    float rawX;
    private boolean isTouch;

    public SpeedAltitudeChart(Context context) {
        super(context);
        initPaints(context);
    }

    public SpeedAltitudeChart(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    public SpeedAltitudeChart(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context);
    }

    public void setCallBack(PositionCallback callBack) {
        this.callBack = callBack;
    }

    private void initPaints(Context context) {
        this.context = context;

        spaceLeft = DensityUtils.dpToPxByDensity(25, context);
        spaceRight = DensityUtils.dpToPxByDensity(15, context);

        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setColor(context.getResources().getColor(R.color.mainGray));
        linePaint.setStrokeWidth(DensityUtils.dpToPxByDensity(0.5f, context));

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(context.getResources().getColor(R.color.mainGray));
        textPaint.setTextSize(context.getResources().getDimension(R.dimen.heart_rate_chart_text_size));

        chartPaint = new Paint();
        chartPaint.setAntiAlias(true);
        chartPaint.setStrokeWidth(DensityUtils.dpToPxByDensity(1, context));
        chartPaint.setStyle(Paint.Style.STROKE);

        maskPaint = new Paint();
        maskPaint.setAntiAlias(true);
        maskPaint.setColor(context.getResources().getColor(R.color.mainWhite));

        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setColor(context.getResources().getColor(R.color.mainWhite));

        maskTextPaint = new Paint(Paint.LINEAR_TEXT_FLAG);
        maskTextPaint.setAntiAlias(true);
        maskTextPaint.setTextSize(context.getResources().getDimension(R.dimen.heart_rate_chart_text_size));
        maskTextPaint.setColor(Color.parseColor("#2f2e33"));
        maskTextPaint.setStrokeWidth(DensityUtils.dpToPxByDensity(2, context));
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Sizes are cached here because onDraw and the index math need them, and they stay 0 until
        // the first layout.
        viewHeight = getMeasuredHeight();
        viewWidth = getMeasuredWidth();

        Rect rect = new Rect();
        textPaint.getTextBounds("12:30", 0, "12:30".length(), rect);
        // Leaves room under the plot for the start/end labels: the height of sample text "12:30"
        // plus an 8dp gap.
        paddingBottom = rect.height() + DensityUtils.dpToPxByDensity(8, context);

        // Plot height minus 10dp, so curves drawn with the 5dp offset below keep a 5dp margin
        // above and below.
        maxHeight = (viewHeight
                - paddingTop
                - paddingBottom
                - DensityUtils.dpToPxByDensity(10f, context));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Order matters: grid first, curves over it, and the touch marker last so it sits on top.
        drawGrid(canvas);

        drawLabels(canvas);

        drawCurves(canvas);

        drawMask(canvas);
    }

    private void drawMask(Canvas canvas) {
        synchronized (lock) {
            // Draws nothing until a touch or setTouch has set isTouch and time labels exist.
            if (isTouch && timeData != null && timeData.size() > 0) {

                float widthByData = getWidthByData();

                int index = 0;

                // Snaps the finger to the nearest sample. Example with spaceLeft 50px and
                // widthByData 20px: rawX 95 gives 45 % 20 = 5, not above 10, so index 2; rawX 105
                // gives 55 % 20 = 15, so index 3.
                if (rawX < spaceLeft) {
                    index = 0;
                } else if ((rawX - spaceLeft) % widthByData > widthByData / 2) {
                    index = (int) ((rawX - spaceLeft) / widthByData) + 1;
                } else {
                    index = (int) ((rawX - spaceLeft) / widthByData);
                }

                // A touch past the last sample clamps to the last index instead of reading past
                // the end of the list.
                if (index >= timeData.size()) {
                    index = timeData.size() - 1;
                }

                // Reports only when the snapped index changes, so moving within one sample's slot
                // does not repeat the callback.
                if (callBack != null && index != preIndex) {
                    callBack.onCallBack(index);
                    preIndex = index;
                }


                Rect rect = new Rect();
                String text = String.valueOf(timeData.get(index));
                maskTextPaint.getTextBounds(text, 0, text.length(), rect);
                float rectWidth = rect.width() + DensityUtils.dpToPxByDensity(10f, context);
                float rectHeight = rect.height() + DensityUtils.dpToPxByDensity(10f, context);

                // x offset of the chosen sample from spaceLeft, matching the x that drawCurves
                // uses for the same index.
                float mask = widthByData * index;


                canvas.drawLine(spaceLeft + mask, paddingTop, spaceLeft + mask, viewHeight - paddingBottom, textPaint);
                Path trianglePath = new Path();
                // Small downward triangle, 6dp wide and 4dp tall, under the rounded bubble that
                // starts 38dp below the top, pointing at the vertical marker line.
                trianglePath.moveTo(spaceLeft + mask - DensityUtils.dpToPxByDensity(3f, context), paddingTop + DensityUtils.dpToPxByDensity(38f, context) + rectHeight);
                trianglePath.lineTo(spaceLeft + mask + DensityUtils.dpToPxByDensity(3f, context), paddingTop + DensityUtils.dpToPxByDensity(38f, context) + rectHeight);
                trianglePath.lineTo(spaceLeft + mask, paddingTop + DensityUtils.dpToPxByDensity(38f, context) + rectHeight + DensityUtils.dpToPxByDensity(4f, context));
                trianglePath.lineTo(spaceLeft + mask - DensityUtils.dpToPxByDensity(3f, context), paddingTop + DensityUtils.dpToPxByDensity(38f, context) + rectHeight);
                canvas.drawPath(trianglePath, maskPaint);

                canvas.drawRoundRect(spaceLeft + mask - rectWidth / 2, paddingTop + DensityUtils.dpToPxByDensity(38f, context), spaceLeft + mask + rectWidth / 2, paddingTop + DensityUtils.dpToPxByDensity(38f, context) + rectHeight, DensityUtils.dpToPxByDensity(5f, context), DensityUtils.dpToPxByDensity(5f, context), maskPaint);
                canvas.drawText(text, spaceLeft + mask - rect.width() / 2, (paddingTop + DensityUtils.dpToPxByDensity(38f, context)) + rectHeight - DensityUtils.dpToPxByDensity(5f, context), maskTextPaint);
            }
        }

    }

    private void drawCurves(Canvas canvas) {

        // Each sample i sits at spaceLeft + i * widthByData. y is maxHeight * (1 - normalized)
        // plus paddingTop and 5dp, so larger values are drawn higher.
        if (speedData != null && speedData.size() > 0) {

            float widthByData = getWidthByData();
            Path path = new Path();
            for (int i = 0; i < speedData.size(); i++) {
                if (i == 0) {
                    path.moveTo(
                            paddingLeft + spaceLeft + i * widthByData,
                            maxHeight * (1 - normalizeSpeed(speedData.get(i))) + paddingTop + DensityUtils.dpToPxByDensity(5f, context)
                    );
                } else {
                    // Each segment is a cubic Bezier from the previous point to this one, with
                    // control points from controlPoint, which gives the smooth curve.
                    float[] controlPoints = controlPoint(
                            paddingLeft + spaceLeft + (i - 1) * widthByData, maxHeight * (1 - normalizeSpeed(speedData.get(i - 1))) + paddingTop + DensityUtils.dpToPxByDensity(5f, context),
                            paddingLeft + spaceLeft + i * widthByData, maxHeight * (1 - normalizeSpeed(speedData.get(i))) + paddingTop + DensityUtils.dpToPxByDensity(5f, context)

                    );
                    path.cubicTo(controlPoints[0], controlPoints[1], controlPoints[2], controlPoints[3],
                            paddingLeft + spaceLeft + i * widthByData,
                            maxHeight * (1 - normalizeSpeed(speedData.get(i))) + paddingTop + DensityUtils.dpToPxByDensity(5f, context)
                    );
                }
            }

            chartPaint.setColor(context.getResources().getColor(R.color.detail_sport_b));

            canvas.drawPath(path, chartPaint);
        }

        if (altitudeData != null && altitudeData.size() > 0) {
            // Uses the same widthByData as the speed curve, which is based on speedData's size, so
            // altitude points line up with pace points only when both lists are the same length.
            float widthByData = getWidthByData();
            Path path = new Path();
            for (int i = 0; i < altitudeData.size(); i++) {
                if (i == 0) {
                    path.moveTo(
                            paddingLeft + spaceLeft + i * widthByData,
                            maxHeight * (1 - normalizeAltitude(altitudeData.get(i))) + paddingTop + DensityUtils.dpToPxByDensity(5f, context)
                    );
                } else {
                    float[] controlPoints = controlPoint(
                            paddingLeft + spaceLeft + (i - 1) * widthByData, maxHeight * (1 - normalizeAltitude(altitudeData.get(i - 1))) + paddingTop + DensityUtils.dpToPxByDensity(5f, context),
                            paddingLeft + spaceLeft + i * widthByData, maxHeight * (1 - normalizeAltitude(altitudeData.get(i))) + paddingTop + DensityUtils.dpToPxByDensity(5f, context)

                    );
                    path.cubicTo(controlPoints[0], controlPoints[1], controlPoints[2], controlPoints[3],
                            paddingLeft + spaceLeft + i * widthByData,
                            maxHeight * (1 - normalizeAltitude(altitudeData.get(i))) + paddingTop + DensityUtils.dpToPxByDensity(5f, context)
                    );
                }
            }
            chartPaint.setColor(context.getResources().getColor(R.color.detail_sport_p));

            canvas.drawPath(path, chartPaint);
        }

    }

    private float getWidthByData() {
        // Step between samples: the usable width divided by the sample count. Example: 1000px wide
        // with insets 50 and 30 and 46 samples gives 920 / 46 = 20px, so the last sample sits one
        // step short of the right inset.
        return ((viewWidth - paddingLeft - paddingRight - spaceLeft - spaceRight) / speedData.size());
    }

    private void drawLabels(Canvas canvas) {
        // Labels sit on the bottom edge (baseline at viewHeight), inside the strip that onLayout
        // reserved with paddingBottom.
        canvas.drawText(startTime, paddingLeft + DensityUtils.dpToPxByDensity(4, context), viewHeight, textPaint);
        Rect rect = new Rect();
        textPaint.getTextBounds(endTime, 0, endTime.length(), rect);
        canvas.drawText(endTime, viewWidth - rect.width() - DensityUtils.dpToPxByDensity(4, context), viewHeight, textPaint);
    }

    private void drawGrid(Canvas canvas) {
        // Horizontal lines at the top and at each sixth of the plot area down to the bottom, then
        // the two side borders.
        canvas.drawLine(paddingLeft, paddingTop, viewWidth - paddingRight, paddingTop, linePaint);
        canvas.drawLine(paddingLeft, paddingTop + (viewHeight - paddingTop - paddingBottom) / 6f * 1, viewWidth - paddingRight, paddingTop + (viewHeight - paddingTop - paddingBottom) / 6f * 1, linePaint);
        canvas.drawLine(paddingLeft, paddingTop + (viewHeight - paddingTop - paddingBottom) / 6f * 2, viewWidth - paddingRight, paddingTop + (viewHeight - paddingTop - paddingBottom) / 6f * 2, linePaint);
        canvas.drawLine(paddingLeft, paddingTop + (viewHeight - paddingTop - paddingBottom) / 6f * 3, viewWidth - paddingRight, paddingTop + (viewHeight - paddingTop - paddingBottom) / 6f * 3, linePaint);
        canvas.drawLine(paddingLeft, paddingTop + (viewHeight - paddingTop - paddingBottom) / 6f * 4, viewWidth - paddingRight, paddingTop + (viewHeight - paddingTop - paddingBottom) / 6f * 4, linePaint);
        canvas.drawLine(paddingLeft, paddingTop + (viewHeight - paddingTop - paddingBottom) / 6f * 5, viewWidth - paddingRight, paddingTop + (viewHeight - paddingTop - paddingBottom) / 6f * 5, linePaint);
        canvas.drawLine(paddingLeft, paddingTop + (viewHeight - paddingTop - paddingBottom) / 6f * 6, viewWidth - paddingRight, paddingTop + (viewHeight - paddingTop - paddingBottom) / 6f * 6, linePaint);
        canvas.drawLine(paddingLeft, viewHeight - paddingBottom, viewWidth - paddingRight, viewHeight - paddingBottom, linePaint);

        canvas.drawLine(paddingLeft, paddingTop, paddingLeft, viewHeight - paddingBottom, linePaint);
        canvas.drawLine(viewWidth - paddingRight, paddingTop, viewWidth - paddingRight, viewHeight - paddingBottom, linePaint);
    }

    public void setDatas(Map map) {
        synchronized (lock) {
            // Expects the keys paceList, altitudeList, timeList, maxPace, minPace, maxAlt and
            // minAlt. A missing Float key throws NullPointerException when unboxed into the float
            // fields.
            List<Float> paceList = (List) map.get("paceList");
            List<Float> altitudeList = (List) map.get("altitudeList");
            List<String> timeList = (List) map.get("timeList");


            maxPace = (Float) map.get("maxPace");
            minPace = (Float) map.get("minPace");
            maxAltitude = (Float) map.get("maxAlt");
            minAltitude = (Float) map.get("minAlt");


            //向画笔设定数据
            speedData.clear();
            speedData.addAll(paceList);

            altitudeData.clear();
            altitudeData.addAll(altitudeList);

            timeData.clear();
            timeData.addAll(timeList);

            invalidate();
        }
    }

    /**
     * Maps pace onto 0..1 between the bounds. Example: min 4, max 8, pace 6 gives 0.5, the
     * vertical middle. Equal bounds return 0.5 instead of dividing by zero, which draws a flat
     * line at the middle.
     */
    private float normalizeSpeed(float pace) {
        if (maxPace == minPace) {
            return 0.5f;
        }
        return (pace - minPace) / (maxPace - minPace);
    }

    private float normalizeAltitude(float altitude) {
        if (maxAltitude == minAltitude) {
            return 0.5f;
        }
        return (altitude - minAltitude) / (maxAltitude - minAltitude);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {


        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //当手指按下的时候
                isTouch = true;
                rawX = event.getX();
                break;

            case MotionEvent.ACTION_UP:
                //当手指离开的时候
                break;
            case MotionEvent.ACTION_MOVE:
                rawX = event.getX();
                break;
        }
        Log.d("dorlebex1", "onTouchEvent: " + rawX);

        invalidate();

        // Returning true takes the whole gesture, so this view keeps getting the MOVE events that
        // follow.
        return true;
    }

    //解决滑动到父类控件问题
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        //请求父控件及祖宗控件不要拦截touch事件
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(event);
    }

    //x,y控制点之间坐标做中转换
    public float[] controlPoint(float x0, float y0, float x1, float y1) {
        float[] point = new float[4];
        // With bezerModulusX 0.5, both control points sit at the x midpoint, the first at y0 and
        // the second at y1. Example: (100,50) to (140,80) gives (120,50) and (120,80), so each
        // point is left and entered horizontally.
        point[0] = x1 * bezerModulusX + (1 - bezerModulusX) * x0;
        point[1] = y0 * bezerModulusY;
        point[2] = x0 * bezerModulusX + (1 - bezerModulusX) * x1;
        point[3] = y1 * bezerModulusY;
        return point;
    }

    public void setTouch(boolean isTouch) {
        this.isTouch = isTouch;
        // Puts the marker at the horizontal center; before the first layout viewWidth is 0, so it
        // snaps to index 0.
        rawX = viewWidth / 2;
        invalidate();
    }


    public interface PositionCallback {
        void onCallBack(int index);
    }
}

/*
 * Draws a weekly activity grid: seven day columns, each split into one cell per hour from minValue
 * to maxValue, with a cell filled when that hour falls inside one of the day's time ranges.
 * Callers feed it through setData and setRange, which store the state and schedule a redraw.
 * onDraw rebuilds the paints and then draws bars, axes and labels in that order, reading the
 * shared dataMap, range fields and measured size. Cells for days after the current weekday index,
 * and today's hours later than two hours before now, are always drawn in the background color,
 * whatever the data says.
 */
package com.dorlebex.hitfitpro.common.widget.activechart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.common.base.HitFitApplication;
import com.dorlebex.hitfitpro.common.util.DateUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class ChartActive extends View {

    /**
     * Both paints are recreated on every onDraw, and barPaint's color is set again for each cell
     * and once more before the axes, so no paint setting carries over between frames.
     */
    Paint barPaint, textPaint;
    /**
     * Keyed by day column (0 to 6), matched against drawBars' loop index. It stays null until
     * setData is called, and isDataAt treats null or empty as "no data".
     */
    HashMap<Integer, List<ActiveChartData.TimeRange>> dataMap;
    float viewWidth;
    float viewHeight;

    /**
     * Values set, min and max value
     */
    int minValue = 10;
    int maxValue = 21;
    /**
     * Derived value. setRange recomputes it, so the range should only change through that method.
     * The grid has valueRange + 1 rows; the defaults 10..21 give 12 rows.
     */
    int valueRange = maxValue - minValue;
    int unusedLimit = 22;
    /**
     * These paddings are computed once, when the view is constructed. dpToPx reads the application
     * instance's resources, so that instance must already exist.
     */
    float leftPadding = dpToPx(15);
    float barGap = dpToPx(30);
    float rightPadding = dpToPx(30);
    float bottomPadding = dpToPx(15);
    /**
     * drawBars indexes this array from 0 to 6, so the resource must supply at least seven entries.
     */
    String[] dayLabels;

    public ChartActive(Context context) {
        super(context);
        dayLabels = getResources().getStringArray(R.array.days_abbreviated);
    }

    public ChartActive(Context context, AttributeSet attrs) {
        super(context, attrs);
        dayLabels = getResources().getStringArray(R.array.days_abbreviated);

    }

    public ChartActive(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        dayLabels = getResources().getStringArray(R.array.days_abbreviated);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The text paint is configured before drawBars because the day labels are drawn inside
        // that method, not in drawLabels.
        barPaint = new Paint();
        textPaint = new Paint();

        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();

        //Text setting
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(dpToPx(11));
        textPaint.setColor(getResources().getColor(R.color.mainGray));

        // Bars come first so that the border, tick lines and value labels are painted over the
        // cells.
        drawBars(canvas);
        drawAxes(canvas);
        drawLabels(canvas);
    }

    public void setRange(int min, int max) {
        minValue = min;
        maxValue = max;
        valueRange = maxValue - minValue;
        requestLayout();
        invalidate();
    }

    /**
     * A null argument is ignored and the previous map stays in use. A non-null map is kept by
     * reference, so later changes to it show on the next redraw.
     */
    public void setData(HashMap<Integer, List<ActiveChartData.TimeRange>> data) {
        if (data != null) {
            this.dataMap = data;
            requestLayout();
            invalidate();
        }
    }

    private void drawBars(Canvas canvas) {
        barPaint.setTextSize(25);
        barPaint.setColor(Color.BLACK);
        // The usable width is split into 13 equal units: 7 bars plus 6 gaps of bar width. For
        // example, at density 1 and a width of 360 px, (360 - 30 - 30 - 30) / 13 ≈ 20.8 px, and
        // bar i starts at 45 + 41.5·i.
        float singleWidth = (viewWidth - (leftPadding * 2) - barGap - rightPadding) / 13;
        // Row height: the area above the bottom padding divided among valueRange + 1 hour rows.
        float singleValue = (viewHeight - bottomPadding) / (valueRange + 1);
        int dayIndex = DateUtils.getWeekDayIndex();
        for (int i = 0; i < 7; i++) {
            for (int j = 0; j <= valueRange; j++) {
                // j counts rows from the top and yPos counts them from the bottom. Both name the
                // hour maxValue - j = minValue + yPos, the value isDataAt checks. With 10..21, j =
                // 0 gives yPos = 11, which is hour 21, the top row.
                int yPos = (valueRange - j);
                //Check if bar should be filled
                //Fill if there are data for that row
                if (isDataAt(i, j)) {
                    barPaint.setColor(getResources().getColor(R.color.mainBlue));
                } else {
                    barPaint.setColor(getResources().getColor(R.color.main_data_bg_color));
                }
                // Days and hours not reached yet stay empty
                if(i > dayIndex || (i == dayIndex && (minValue + yPos) > (getCurrentHour() - 2))){
                    barPaint.setColor(getResources().getColor(R.color.main_data_bg_color));
                }

                Rect rectView = new Rect();
                // The left edge steps two units per day. The right edge is one unit further,
                // leaving a one-unit gap before the next bar.
                rectView.left = (int) (leftPadding + (barGap) + (i * singleWidth * 2));
                // Row yPos spans from yPos·singleValue up to (yPos + 1)·singleValue above the
                // bottom padding, with the y axis flipped because canvas y grows downward.
                rectView.top = (int) (viewHeight - ((yPos + 1) * singleValue + bottomPadding));
                rectView.right = (int) (leftPadding + (barGap) + (i * 2 + 1) * singleWidth);
                rectView.bottom = (int) (viewHeight - (yPos * singleValue + bottomPadding));
                canvas.drawRect(rectView, barPaint);
            }
            // To check for text widths
            Rect bounds = new Rect();

            textPaint.getTextBounds(dayLabels[i], 0, dayLabels[i].length(), bounds);

            // The label is centred under its bar by shifting left half the difference between text
            // width and bar width. Its baseline is placed to centre the text's height within the
            // bottom padding band.
            canvas.drawText(dayLabels[i], (leftPadding + (barGap) + (i * singleWidth * 2)) - ((bounds.width() - singleWidth) / 2), viewHeight - ((bottomPadding - bounds.height()) / 2), textPaint);
        }
    }

    /**
     * Hour of day, 0 to 23, in the device's default time zone.
     */
    private int getCurrentHour() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    /**
     * Scans every key for one equal to the column index, then tests each of that day's ranges
     * against the row's hour (maxValue - quantityIndex). It returns true on the first match and
     * false when the map is null, empty or has no match.
     */
    private boolean isDataAt(int index, int quantityIndex) {
        if (dataMap != null && dataMap.size() > 0) {
            for (int key : dataMap.keySet()) {
                if (key == index) {
                    for (int i = 0; i < dataMap.get(key).size(); i++) {
                        // Both ends are inclusive: a range with start 12 and end 14 fills rows 12,
                        // 13 and 14. A range with start equal to end fills just that one row.
                        if (dataMap.get(key).get(i).getStart() == maxValue - quantityIndex || dataMap.get(key).get(i).getEnd() == maxValue - quantityIndex) {
                            return true;
                        } else if (dataMap.get(key).get(i).getStart() < maxValue - quantityIndex && maxValue - quantityIndex < dataMap.get(key).get(i).getEnd()) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    private void drawAxes(Canvas canvas) {
        // Uses the same row height as drawBars, so the tick marks line up with the cell
        // boundaries.
        float unitHeight = (viewHeight - bottomPadding) / (valueRange + 1);

        barPaint.setColor(getResources().getColor(R.color.mainGray));

        //Draw the chart border
        canvas.drawLine(leftPadding, 0, leftPadding, viewHeight - bottomPadding, barPaint); //Left border
        canvas.drawLine(viewWidth - leftPadding, 0, viewWidth - leftPadding, viewHeight - bottomPadding, barPaint); //right border
        canvas.drawLine(leftPadding, viewHeight - bottomPadding, viewWidth - leftPadding, viewHeight - bottomPadding, barPaint);//bottom border
        canvas.drawLine(leftPadding, 0, viewWidth - leftPadding, 0, barPaint); //top border

        for (int i = 0; i <= valueRange; i++) {
            // The ticks are 4 dp long and sit at the bottom edge of each row. The last one, at i =
            // valueRange, lands on the bottom border.
            canvas.drawLine(leftPadding, unitHeight * (i + 1), leftPadding + dpToPx(4), unitHeight * (i + 1), barPaint); //Intermediate lines
        }
    }

    private void drawLabels(Canvas canvas) {
        // The max label's baseline sits 5 dp above one unit from the top. The min label sits 5 dp
        // above the bottom border.
        float unitHeight = (viewHeight - bottomPadding) / valueRange;

        //Max value at the top, min value at the bottom
        canvas.drawText(maxValue + "", leftPadding + dpToPx(5), unitHeight - dpToPx(5), textPaint);
        canvas.drawText(minValue + "", leftPadding + dpToPx(5), viewHeight - bottomPadding - dpToPx(5), textPaint);
    }

    public static int dpToPx(float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 15 dp at density 1.5 is 22.5 +
        // 0.5 = 23 px.
        return (int) (dp * HitFitApplication.getInstance().getResources().getDisplayMetrics().density + 0.5f);
    }

}

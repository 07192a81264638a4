/*
 * Draws one vertical bar per reading from its low to its high value on a padded range. setData
 * stores the lists and calls setRange, which pads the bounds and repaints; onDraw then spreads the
 * bars over at least count equal slots.
 */
package com.dorlebex.hitfitpro.main.health;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.dorlebex.hitfitpro.R;

import java.util.List;

/**
 * One vertical bar per reading from its low value to its high value (diastolic to systolic) on a
 * range from min to max, with the range written at the left.
 */
public class HealthBloodPressureChart extends View {

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    List<Integer> highs;
    List<Integer> lows;
    int maxValue = 200;
    int minValue = 0;
    int count;

    public HealthBloodPressureChart(Context context) {
        super(context);
        init();
    }

    public HealthBloodPressureChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        barPaint.setColor(getResources().getColor(R.color.heartRateBlue));
        textPaint.setColor(getResources().getColor(R.color.health_heart_level1));
        textPaint.setTextSize(getResources().getDimension(R.dimen.heart_rate_chart_text_size));
    }

    public void setData(List<Integer> sbp, List<Integer> dbp, int max, int min, boolean touch, int count) {
        highs = sbp;
        lows = dbp;
        setRange(max, min, count);
    }

    void setRange(int max, int min, int count) {
        // A margin of 10 keeps the extremes off the edges.
        maxValue = max + 10;
        minValue = Math.max(0, min - 10);
        // Guards the division in yOf against a zero or negative span; e.g. max -20 and min 0 give
        // -10 and 0, so maxValue becomes 1.
        if (maxValue <= minValue) {
            maxValue = minValue + 1;
        }
        this.count = count;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawText(String.valueOf(maxValue), 0, textPaint.getTextSize(), textPaint);
        canvas.drawText(String.valueOf(minValue), 0, getHeight(), textPaint);
        if (highs == null || highs.isEmpty()) {
            return;
        }
        float left = textPaint.measureText("000") + 4;
        // Slots are at least the reading count so bars never run past the width; with count 24 and
        // 3 readings, the bars fill the first three of 24 slots.
        int slots = Math.max(count, highs.size());
        float slot = (getWidth() - left) / slots;
        barPaint.setStrokeWidth(Math.max(2f, slot / 2f));
        for (int i = 0; i < highs.size(); i++) {
            // A missing low value draws the bar from the bottom of the range.
            int low = lows != null && i < lows.size() ? lows.get(i) : minValue;
            float x = left + slot * i + slot / 2f;
            canvas.drawLine(x, yOf(highs.get(i)), x, yOf(low), barPaint);
        }
    }

    private float yOf(int value) {
        // Maps minValue to the bottom edge and maxValue to the top; e.g. height 100, range 0 to
        // 200 and value 150 give y 25.
        return getHeight() * (1f - (value - minValue) / (float) (maxValue - minValue));
    }
}

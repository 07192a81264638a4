/*
 * Draws four horizontal bars, one per heart-rate zone, each sized against the largest value passed
 * to setData. Sizes are converted from dp once at construction and the measured width is captured
 * in onMeasure. onDraw then lays out row i in colour i from those numbers.
 */
package com.dorlebex.hitfitpro.main.sportdetail;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.dorlebex.hitfitpro.common.util.DensityUtils;

public class HeartRateTimeZoneView extends View {
    float viewWidth;
    float viewHeight;
    Paint paint;
    float labelWidth;
    float barHeight;
    float rowHeight;
    float rightMargin;
    float circleDiameter;
    /**
     * Fractions of the largest value, from 0 to 1 for non-negative input. They stay zero until
     * setData runs, which draws minimal bars.
     */
    float[] ratios = new float[4];
    String[] colors = new String[]{"#ff4a56", "#ff6670", "#ffb2b8", "#ffe5e7"};

    float maxValue = 0;
    Context context;

    public HeartRateTimeZoneView(Context context) {
        super(context);
        initDimensions(context);
    }

    public HeartRateTimeZoneView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initDimensions(context);
    }

    public HeartRateTimeZoneView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDimensions(context);
    }

    private void initDimensions(Context context) {
        this.context = context;
        paint = new Paint();
        paint.setAntiAlias(true); // 抗锯齿
        paint.setColor(Color.WHITE);
        barHeight = 0;

        // Converted from dp once: 14 for the label width, 9 for the bar gap, 30 for row height,
        // margin and circle diameter.
        labelWidth = DensityUtils.dpToPxByDensity(14.0F, context);
        barHeight = DensityUtils.dpToPxByDensity(9.0F, context);
        rowHeight = DensityUtils.dpToPxByDensity(30.0F, context);
        rightMargin = DensityUtils.dpToPxByDensity(30.0F, context);
        circleDiameter = DensityUtils.dpToPxByDensity(30.0F, context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //绘画1-4区
        if (ratios == null) {
            return;
        }
        // Row i runs from barHeight*(i+1)+rowHeight*i down by rowHeight, so barHeight gaps
        // separate the rows. The right edge is rightMargin + (viewWidth - labelWidth -
        // rightMargin) * ratio - circleDiameter/2. At 1 px per dp with viewWidth 314, a ratio of
        // 0.5 gives 30 + 135 - 15 = 150.
        for (int i = 0; i < ratios.length; i++) {
            // A circle of radius rowHeight/2, centred on the bar's right edge at mid-row, rounds
            // the end. With a ratio of 0 the edge sits at 15 in the example above, so an empty
            // zone still shows a dot.
            paint.setColor(Color.parseColor(colors[i]));
            //绘画区域段
            canvas.drawRect(0, barHeight * (i + 1) + rowHeight * i, rightMargin + (viewWidth - labelWidth - rightMargin) * ratios[i] - circleDiameter / 2, barHeight * (i + 1) + rowHeight * (i + 1), paint);

            //绘画区域圆点
            canvas.drawCircle(rightMargin + (viewWidth - labelWidth - rightMargin) * ratios[i] - circleDiameter / 2, barHeight * (i + 1) + rowHeight * i + rowHeight / 2, rowHeight / 2, paint);
        }

    }

    /**
     * Needs at least four values; shorter arrays leave ratios unchanged but still redraw. The
     * maximum is taken over all values while only the first four are used, so {10,20,40,30} gives
     * 0.25, 0.5, 1 and 0.75. All zeros make the divisor 1, so every ratio is 0 rather than NaN.
     */
    void setData(float[] values) {
        if (values.length > 3) {
            maxValue = 0;
            for (int i = 0; i < values.length; i++) {
                if (maxValue == 0 || maxValue < values[i])
                    maxValue = values[i];
            }
            if (maxValue == 0)
                maxValue = 1;
            ratios[0] = values[0] / maxValue;
            ratios[1] = values[1] / maxValue;
            ratios[2] = values[2] / maxValue;
            ratios[3] = values[3] / maxValue;
        }
        invalidate();
    }
}

/*
 * Horizontal progress bar, 6 dp tall by default. The setters store colours, the end style or the
 * clamped progress, and each one calls invalidate. onDraw then paints the full-width track and,
 * when progress is above zero, a second rectangle over it whose length is proportional to progress
 * out of 100.
 */
package com.dorlebex.hitfitpro.common.widget.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal progress bar of 0..100: a background track with the progress part drawn over it,
 * with round or square ends.
 */
public class ZzHorizontalProgressBar extends View {

    public enum ProgressShowMode {
        ROUND,
        RECT
    }

    /**
     * Progress is a percentage, so the filled width is the progress divided by this value.
     */
    private static final int MAX = 100;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int progress;
    private int bgColor = Color.LTGRAY;
    private int progressColor = Color.BLUE;
    private ProgressShowMode showMode = ProgressShowMode.ROUND;

    public ZzHorizontalProgressBar(Context context) {
        super(context);
    }

    public ZzHorizontalProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZzHorizontalProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Progress in percent, clamped to 0..100.
     */
    public void setProgress(int progress) {
        // Out-of-range values are pinned, so -5 becomes 0 and 150 becomes 100.
        this.progress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    public void setBgColor(int color) {
        bgColor = color;
        invalidate();
    }

    public void setProgressColor(int color) {
        progressColor = color;
        invalidate();
    }

    public void setShowMode(ProgressShowMode mode) {
        showMode = mode;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The preferred height is 6 dp plus vertical padding. resolveSize lets an exact or smaller
        // parent limit override it, while the width takes whatever the parent offers.
        int height = (int) (6 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        // Half the inner height as the corner radius makes semicircular ends in ROUND mode. RECT
        // uses 0, which gives square corners.
        float radius = showMode == ProgressShowMode.ROUND ? (bottom - top) / 2 : 0;
        paint.setColor(bgColor);
        rect.set(left, top, right, bottom);
        canvas.drawRoundRect(rect, radius, radius, paint);
        // At 0 nothing is drawn over the track, so no tiny rounded blob appears at the left.
        if (progress > 0) {
            paint.setColor(progressColor);
            // The right edge is interpolated inside the padding. For example, with no padding, a
            // width of 200 and progress 25, the bar spans 0 to 50.
            rect.set(left, top, left + (right - left) * progress / MAX, bottom);
            canvas.drawRoundRect(rect, radius, radius, paint);
        }
    }
}

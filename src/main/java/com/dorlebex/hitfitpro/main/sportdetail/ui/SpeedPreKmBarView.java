/*
 * Draws one row per value: a left label in a fixed 56 dp column, a rounded bar scaled to the
 * largest value, then a right label in a second 56 dp column. setData swaps the three arrays and
 * asks for a new measure and draw. onMeasure sets the height at 28 dp per value, and onDraw lays
 * the rows out top to bottom from the same sizes. The values array alone sets the row count; label
 * arrays that are shorter only leave rows unlabelled.
 */
package com.dorlebex.hitfitpro.main.sportdetail.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.dorlebex.hitfitpro.R;

/**
 * Per-kilometre pace list of the sport report: one row per entry with its left text, a bar as
 * long as the entry's value relative to the largest one, and its right text. The height grows
 * with the rows.
 */
public class SpeedPreKmBarView extends View {

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bar = new RectF();
    private final float rowHeight;
    private final float textWidth;
    /**
     * Starts as empty arrays, never null, so measure and draw work before setData is called.
     */
    private float[] values = new float[0];
    private String[] leftTexts = new String[0];
    private String[] rightTexts = new String[0];

    public SpeedPreKmBarView(Context context) {
        this(context, null);
    }

    public SpeedPreKmBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpeedPreKmBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        rowHeight = 28 * density;
        textWidth = 56 * density;
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        textPaint.setColor(getResources().getColor(R.color.mainWhite));
        barPaint.setColor(getResources().getColor(R.color.mainBlue));
    }

    /**
     * @param values     bar values (minutes per km)
     * @param leftTexts  text before each bar
     * @param rightTexts text after each bar
     */
    public void setData(float[] values, String[] leftTexts, String[] rightTexts) {
        // A null argument becomes an empty array; the arrays that are passed in are stored, not
        // copied.
        this.values = values == null ? new float[0] : values;
        this.leftTexts = leftTexts == null ? new String[0] : leftTexts;
        this.rightTexts = rightTexts == null ? new String[0] : rightTexts;
        // requestLayout is needed because the row count sets the height; invalidate redraws even
        // when the size stays the same.
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: 5 values at density 2 give 5 × 56 = 280 px plus vertical padding; resolveSize
        // then fits this to the parent's AT_MOST or EXACTLY spec.
        int height = (int) (values.length * rowHeight) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Starting at 0 means that if no value is above 0, max stays 0 and every bar is drawn with
        // zero length.
        float max = 0f;
        for (float value : values) {
            max = Math.max(max, value);
        }
        float left = getPaddingLeft() + textWidth;
        // The bar area is the width minus a text column on each side; a view narrower than both
        // columns gives right ≤ left and zero-length bars.
        float right = getWidth() - getPaddingRight() - textWidth;
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        for (int i = 0; i < values.length; i++) {
            float top = getPaddingTop() + i * rowHeight;
            float centerY = top + rowHeight / 2;
            // Example: a 300 px bar area with values {4, 6} gives bars of 200 px and 300 px.
            float length = max > 0 && right > left ? (right - left) * values[i] / max : 0f;
            // The bar fills the middle 60% of the row height.
            bar.set(left, top + rowHeight * 0.2f, left + length, top + rowHeight * 0.8f);
            canvas.drawRoundRect(bar, rowHeight * 0.3f, rowHeight * 0.3f, barPaint);
            // Subtracting the mean of ascent and descent centres the glyphs vertically on the
            // middle of the row.
            float baseline = centerY - (metrics.ascent + metrics.descent) / 2;
            if (i < leftTexts.length && leftTexts[i] != null) {
                canvas.drawText(leftTexts[i], getPaddingLeft(), baseline, textPaint);
            }
            if (i < rightTexts.length && rightTexts[i] != null) {
                // The right label starts just past the bar area, so it stays in place whatever the
                // bar's length.
                canvas.drawText(rightTexts[i], right + rowHeight * 0.3f, baseline, textPaint);
            }
        }
    }
}

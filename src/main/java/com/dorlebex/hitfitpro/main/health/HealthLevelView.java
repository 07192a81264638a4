/*
 * Draws five equal coloured segments separated by gaps of a quarter of the view height, raising
 * the one at the current index to full height; setIndex clamps the index and repaints.
 */
package com.dorlebex.hitfitpro.main.health;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.dorlebex.hitfitpro.R;

/**
 * A bar of five coloured segments (level 1 to 5 colours); the segment at the current index is
 * drawn full height, the others at half height.
 */
public class HealthLevelView extends View {

    private static final int[] COLORS = {R.color.health_heart_level1, R.color.health_heart_level2,
            R.color.health_heart_level3, R.color.health_heart_level4, R.color.health_heart_level5};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int index;

    public HealthLevelView(Context context) {
        super(context);
    }

    public HealthLevelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HealthLevelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * @param index 0..4; other values are clamped
     */
    public void setIndex(int index) {
        // Clamps to the segment count; e.g. 7 becomes 4 and -1 becomes 0.
        this.index = Math.max(0, Math.min(COLORS.length - 1, index));
        invalidate();
    }

    public int getIndex() {
        return index;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float gap = getHeight() / 4f;
        // Four gaps share the width with five segments; e.g. width 240 and height 40 give a gap of
        // 10 and segments 40 wide.
        float width = (getWidth() - gap * (COLORS.length - 1)) / COLORS.length;
        for (int i = 0; i < COLORS.length; i++) {
            // Colours are resolved from the resources on each draw.
            paint.setColor(getResources().getColor(COLORS[i]));
            float left = i * (width + gap);
            // Other segments start halfway down, and all of them reach the bottom edge.
            float top = i == index ? 0 : getHeight() / 2f;
            canvas.drawRect(left, top, left + width, getHeight(), paint);
        }
    }
}

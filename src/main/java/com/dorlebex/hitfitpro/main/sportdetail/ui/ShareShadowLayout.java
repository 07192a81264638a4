/*
 * A FrameLayout that paints a white rounded rectangle with a drop shadow behind each visible child
 * and then lets the children draw over it. The corner and blur radius is 6 dp and is fixed in the
 * constructor.
 */
package com.dorlebex.hitfitpro.main.sportdetail.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Frame of the share screen's detail card: draws a soft shadow under its children.
 */
public class ShareShadowLayout extends FrameLayout {

    private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final float radius;

    public ShareShadowLayout(Context context) {
        this(context, null);
    }

    public ShareShadowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShareShadowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        radius = 6 * getResources().getDisplayMetrics().density;
        shadowPaint.setColor(Color.WHITE);
        // The shadow blurs by the full radius and drops a third of it downward, in
        // semi-transparent black.
        shadowPaint.setShadowLayer(radius, 0, radius / 3, 0x66000000);
        // Hardware acceleration does not draw setShadowLayer on shapes before API 28, hence the
        // software layer; setWillNotDraw(false) keeps the layout's own drawing from being skipped.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        setWillNotDraw(false);
        int pad = (int) (radius * 1.5f);
        // The default padding of 1.5 × radius leaves room for the blur around the children;
        // padding set on any side, even one, is kept as it is.
        if (getPaddingLeft() == 0 && getPaddingTop() == 0 && getPaddingRight() == 0 && getPaddingBottom() == 0) {
            setPadding(pad, pad, pad, pad);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != VISIBLE) {
                continue;
            }
            // The rectangle follows the child's laid-out bounds, so the blur spills into the
            // padding.
            rect.set(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
            canvas.drawRoundRect(rect, radius, radius, shadowPaint);
        }
        // Children draw last, covering the white fill.
        super.dispatchDraw(canvas);
    }
}

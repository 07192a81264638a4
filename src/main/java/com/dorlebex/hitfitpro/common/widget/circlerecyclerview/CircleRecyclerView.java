/*
 * Lays its items out in one horizontal row unless a layout manager was already set, and snaps the
 * item nearest the middle to the centre after a scroll or fling. It rescales every visible child
 * after each scroll and each layout pass, so an item's size shrinks with its distance from the
 * centre.
 */
package com.dorlebex.hitfitpro.common.widget.circlerecyclerview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal carousel: the item nearest the centre snaps to it and is drawn full size, the
 * others shrink the farther they are from the centre.
 */
public class CircleRecyclerView extends RecyclerView {

    /**
     * Scale given to a child whose centre lies half the view's width or more away from the middle.
     */
    private static final float MIN_SCALE = 0.7f;

    public CircleRecyclerView(Context context) {
        this(context, null);
    }

    public CircleRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Keeps any layout manager that the super constructor may already have built from XML
        // attributes.
        if (getLayoutManager() == null) {
            setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        }
        new LinearSnapHelper().attachToRecyclerView(this);
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        scaleChildren();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        scaleChildren();
    }

    private void scaleChildren() {
        // For example, a width of 1000 gives a centre of 500. A child centred at 750 gets fraction
        // 0.5 and scale 1 - 0.3 * 0.5 = 0.85, and a child centred at 1000 or farther gets 0.7. The
        // width is zero before the first layout, so nothing is scaled then.
        float center = getWidth() / 2f;
        if (center <= 0) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float childCenter = (child.getLeft() + child.getRight()) / 2f;
            float fraction = Math.min(1f, Math.abs(childCenter - center) / center);
            float scale = 1f - (1f - MIN_SCALE) * fraction;
            child.setScaleX(scale);
            child.setScaleY(scale);
        }
    }
}

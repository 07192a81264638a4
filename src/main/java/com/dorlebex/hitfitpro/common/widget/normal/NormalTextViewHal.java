/*
 * Applies the Hal.ttf asset instead of Normal.ttf after each superclass constructor, through the
 * same cached loader in NormalTextView, so the font file is loaded at most once and shared by
 * every view that uses it.
 */
package com.dorlebex.hitfitpro.common.widget.normal;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * TextView in the narrow figure font used for big values (assets/fonts/Hal.ttf).
 */
public class NormalTextViewHal extends AppCompatTextView {

    public NormalTextViewHal(Context context) {
        super(context);
        NormalTextView.applyFont(this, "fonts/Hal.ttf");
    }

    public NormalTextViewHal(Context context, AttributeSet attrs) {
        super(context, attrs);
        NormalTextView.applyFont(this, "fonts/Hal.ttf");
    }

    public NormalTextViewHal(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        NormalTextView.applyFont(this, "fonts/Hal.ttf");
    }
}

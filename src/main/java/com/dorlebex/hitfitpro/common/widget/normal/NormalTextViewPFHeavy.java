/*
 * Text view that always renders in the heavy typeface. Each of its three constructors first lets
 * AppCompatTextView finish its own setup, then passes the view and the asset path to
 * NormalTextView.applyFont.
 */
package com.dorlebex.hitfitpro.common.widget.normal;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * TextView in the heavy font (assets/fonts/PFHeavy.ttf).
 */
public class NormalTextViewPFHeavy extends AppCompatTextView {

    public NormalTextViewPFHeavy(Context context) {
        super(context);
        // The font is applied after super, so the view gets it whether it is built from code or
        // inflated from a layout with attributes or a style.
        NormalTextView.applyFont(this, "fonts/PFHeavy.ttf");
    }

    public NormalTextViewPFHeavy(Context context, AttributeSet attrs) {
        super(context, attrs);
        NormalTextView.applyFont(this, "fonts/PFHeavy.ttf");
    }

    public NormalTextViewPFHeavy(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        NormalTextView.applyFont(this, "fonts/PFHeavy.ttf");
    }
}

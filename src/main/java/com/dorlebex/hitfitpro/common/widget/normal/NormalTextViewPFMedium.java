/*
 * Text view that always renders in the medium typeface. Each of its three constructors first lets
 * AppCompatTextView finish its own setup, then passes the view and the asset path to
 * NormalTextView.applyFont.
 */
package com.dorlebex.hitfitpro.common.widget.normal;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * TextView in the medium font (assets/fonts/PFMedium.ttf).
 */
public class NormalTextViewPFMedium extends AppCompatTextView {

    public NormalTextViewPFMedium(Context context) {
        super(context);
        NormalTextView.applyFont(this, "fonts/PFMedium.ttf");
    }

    public NormalTextViewPFMedium(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The font is applied after super, so the view gets it whether it is built from code or
        // inflated from a layout with attributes or a style.
        NormalTextView.applyFont(this, "fonts/PFMedium.ttf");
    }

    public NormalTextViewPFMedium(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        NormalTextView.applyFont(this, "fonts/PFMedium.ttf");
    }
}

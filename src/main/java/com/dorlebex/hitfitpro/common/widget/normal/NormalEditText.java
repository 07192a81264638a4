/*
 * Behaves as an AppCompatEditText whose typeface is replaced, after the superclass has applied any
 * XML attributes, by the Normal.ttf asset from NormalTextView's shared cache, keeping any bold or
 * italic style set on it.
 */
package com.dorlebex.hitfitpro.common.widget.normal;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * EditText in the app's regular font (assets/fonts/Normal.ttf).
 */
public class NormalEditText extends AppCompatEditText {

    public NormalEditText(Context context) {
        super(context);
        NormalTextView.applyFont(this, "fonts/Normal.ttf");
    }

    public NormalEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        NormalTextView.applyFont(this, "fonts/Normal.ttf");
    }

    public NormalEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        NormalTextView.applyFont(this, "fonts/Normal.ttf");
    }
}

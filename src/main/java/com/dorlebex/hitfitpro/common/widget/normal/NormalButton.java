/*
 * Each constructor runs the superclass setup, including XML attributes, and then swaps in the
 * Normal.ttf asset through NormalTextView's shared, cached loader, keeping any bold or italic
 * style.
 */
package com.dorlebex.hitfitpro.common.widget.normal;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * Button in the app's regular font (assets/fonts/Normal.ttf).
 */
public class NormalButton extends AppCompatButton {

    public NormalButton(Context context) {
        super(context);
        NormalTextView.applyFont(this, "fonts/Normal.ttf");
    }

    public NormalButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        NormalTextView.applyFont(this, "fonts/Normal.ttf");
    }

    public NormalButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        NormalTextView.applyFont(this, "fonts/Normal.ttf");
    }
}

/*
 * Loads typefaces from the app assets on demand and caches them per path in one static map, which
 * NormalButton, NormalEditText, NormalTextViewHal and this class share through applyFont. Each
 * constructor applies Normal.ttf after the superclass has read the XML attributes.
 */
package com.dorlebex.hitfitpro.common.widget.normal;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * TextView in the app's regular font (assets/fonts/Normal.ttf).
 */
public class NormalTextView extends AppCompatTextView {

    /**
     * Keyed by asset path; a null value records a failed load so that it is not retried. Access is
     * guarded by locking on the map itself.
     */
    private static final Map<String, Typeface> FONTS = new HashMap<>();

    public NormalTextView(Context context) {
        super(context);
        applyFont(this, "fonts/Normal.ttf");
    }

    public NormalTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(this, "fonts/Normal.ttf");
    }

    public NormalTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont(this, "fonts/Normal.ttf");
    }

    /**
     * Sets the font from the assets, keeping the view's style (bold, italic). Each font file is
     * loaded once. A missing font leaves the system font.
     */
    static void applyFont(TextView view, String path) {
        // The layout editor's preview skips asset loading and keeps the default font.
        if (view.isInEditMode()) {
            return;
        }
        Typeface typeface;
        synchronized (FONTS) {
            typeface = FONTS.get(path);
            // containsKey tells a path that was never tried apart from one that was tried, failed
            // and is stored as null.
            if (typeface == null && !FONTS.containsKey(path)) {
                try {
                    typeface = Typeface.createFromAsset(view.getContext().getApplicationContext().getAssets(), path);
                } catch (RuntimeException e) {
                    typeface = null;
                }
                FONTS.put(path, typeface);
            }
        }
        if (typeface != null) {
            Typeface current = view.getTypeface();
            // Passing the current style keeps text bold in the new font when, for example, XML set
            // textStyle to bold; NORMAL is used when the view has no typeface yet.
            view.setTypeface(typeface, current == null ? Typeface.NORMAL : current.getStyle());
        }
    }
}

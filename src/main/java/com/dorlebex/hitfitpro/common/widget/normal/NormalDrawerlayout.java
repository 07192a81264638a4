/*
 * Adds nothing to DrawerLayout: all three constructors only pass their arguments on, so it behaves
 * exactly like its superclass wherever a layout uses it.
 */
package com.dorlebex.hitfitpro.common.widget.normal;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;

/**
 * Side-drawer container of the home screen.
 */
public class NormalDrawerlayout extends DrawerLayout {

    public NormalDrawerlayout(Context context) {
        super(context);
    }

    public NormalDrawerlayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NormalDrawerlayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}

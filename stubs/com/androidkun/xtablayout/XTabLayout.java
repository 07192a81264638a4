/*
 * Stand-in for the XTabLayout tab strip (com.androidkun.xtablayout), which no registry here
 * serves: the support library's TabLayout, which already follows a ViewPager
 * (setupWithViewPager) and selects tabs (getTabAt(i).select()).
 */
package com.androidkun.xtablayout;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;

public class XTabLayout extends TabLayout {

    public XTabLayout(Context context) {
        super(context);
    }

    public XTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

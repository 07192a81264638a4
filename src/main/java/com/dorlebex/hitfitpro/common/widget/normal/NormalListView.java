/*
 * Adds no behaviour to ListView: each constructor only forwards its arguments, so adapters,
 * scrolling and item clicks work exactly as in a plain ListView.
 */
package com.dorlebex.hitfitpro.common.widget.normal;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * List of the app's screens (a plain ListView).
 */
public class NormalListView extends ListView {

    public NormalListView(Context context) {
        super(context);
    }

    public NormalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NormalListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}

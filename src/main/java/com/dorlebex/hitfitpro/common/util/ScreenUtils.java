/*
 * Reports the display width in pixels from the given context's resources, reached through one
 * lazily created shared instance.
 */
package com.dorlebex.hitfitpro.common.util;

import android.content.Context;

/**
 * Screen width.
 */
public class ScreenUtils {

    private static ScreenUtils instance = null;

    public static ScreenUtils getInstance() {
        if (instance == null) {
            instance = new ScreenUtils();
        }
        return instance;
    }

    public int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}

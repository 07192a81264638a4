/*
 * Converts dp and sp sizes to whole pixels from the display metrics, rounding by adding 0.5 before
 * the int cast.
 */
package com.dorlebex.hitfitpro.common.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;

public class DensityUtils {
    private static DensityUtils instance = null;

    public static DensityUtils getInstance() {
        if (instance == null) instance = new DensityUtils();
        return instance;
    }

    /**
     * Scales by densityDpi over the 160 dpi baseline: 10 dp at 480 dpi gives 10 × 3 + 0.5 = 30.5,
     * cast to 30; any exception, such as one from a null context, yields 0.
     */
    public int dpToPx(float dp, Context context) {
        try {
            float density = context.getResources().getDisplayMetrics().densityDpi;
            return (int) (dp * (density / DisplayMetrics.DENSITY_DEFAULT) + 0.5f);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return  0;
    }

    /**
     * A null context falls back to the system resources' scaledDensity.
     */
    public static int spToPx(float spValue, Context context) {
        Resources r;
        if (context == null) {
            r = Resources.getSystem();
        } else {
            r = context.getResources();
        }
        float scale = r.getDisplayMetrics().scaledDensity;
        float pxValue = spValue * scale;
        Log.d("8888", "sp2px: " + pxValue);
        return (int) (pxValue + 0.5f);
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static int dpToPxByDensity(float dipValue, Context context) {
        return (int) (dipValue * getDensity(context) + 0.5f);
    }
}

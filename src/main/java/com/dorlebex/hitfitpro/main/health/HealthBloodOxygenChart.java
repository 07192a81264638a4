package com.dorlebex.hitfitpro.main.health;

import android.content.Context;
import android.util.AttributeSet;

import java.util.List;

/**
 * Blood oxygen readings as bars rising from the bottom of the range.
 */
public class HealthBloodOxygenChart extends HealthBloodPressureChart {

    public HealthBloodOxygenChart(Context context) {
        super(context);
    }

    public HealthBloodOxygenChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(List<Integer> datas, int max, int min, boolean touch, int count) {
        highs = datas;
        lows = null;
        setRange(max, min, count);
    }
}

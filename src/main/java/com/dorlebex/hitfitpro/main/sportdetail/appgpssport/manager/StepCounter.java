/*
 * Counts steps from step detector events. Each instance starts at 0 and only counts up, so a new
 * count needs a new instance. Events from other sensor types are ignored, and the callback may be
 * null.
 */
package com.dorlebex.hitfitpro.main.sportdetail.appgpssport.manager;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * 计步：每个步伐检测事件加一步，把累计步数报告给 StepCallback。
 */
public class StepCounter implements SensorEventListener {

    public interface StepCallback {
        void onStepCounterChanged(int step);
    }

    private final StepCallback callback;
    /**
     * Never reset; it keeps counting through any stop and start of the listener.
     */
    private int count = 0;

    public StepCounter(StepCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_STEP_DETECTOR) {
            // Each detector event is one step; values[0] is always 1.0.
            count += (int) event.values[0];
            // A null callback is allowed; counting still goes on.
            if (callback != null) {
                callback.onStepCounterChanged(count);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}

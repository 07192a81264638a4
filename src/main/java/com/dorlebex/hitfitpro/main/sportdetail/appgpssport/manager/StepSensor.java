/*
 * Registers its own StepCounter for the step detector at the fastest rate on start and unregisters
 * it on stop. The running total lives in that StepCounter, so stopping and starting again
 * continues from the previous total.
 */
package com.dorlebex.hitfitpro.main.sportdetail.appgpssport.manager;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

/**
 * 手机步伐检测传感器，GpsSportServiceManager 不可用时的计步来源。
 */
public class StepSensor {
    private final SensorManager sensorManager;
    private final StepCounter stepCounter;

    public StepSensor(Context context, StepCounter.StepCallback callback) {
        // Uses the application context so this object keeps no reference to an activity.
        sensorManager = (SensorManager) context.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
        stepCounter = new StepCounter(callback);
    }

    /**
     * @return false when the phone has no step detector
     */
    public boolean start() {
        if (sensorManager == null) {
            return false;
        }
        Sensor detector = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
        if (detector == null) {
            return false;
        }
        // Returns the result of registerListener, so a failed registration also gives false.
        return sensorManager.registerListener(stepCounter, detector, SensorManager.SENSOR_DELAY_FASTEST);
    }

    public void stop() {
        if (sensorManager != null) {
            // Unregisters the counter from every sensor it was registered for.
            sensorManager.unregisterListener(stepCounter);
        }
    }
}

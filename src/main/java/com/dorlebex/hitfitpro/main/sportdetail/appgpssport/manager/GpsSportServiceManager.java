/*
 * A singleton created on first use. register must run before start, or start does nothing because
 * sensorManager is still null. start registers this object for the step counter sensor, and
 * running records whether that worked. stop unregisters it and clears running. Readings go to
 * whatever listener is set at the time, which can be changed or cleared at any point.
 */
package com.dorlebex.hitfitpro.main.sportdetail.appgpssport.manager;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.dorlebex.hitfitpro.main.sportdetail.appgpssport.listener.SportStateListener;

/**
 * 运动计步服务：MainService 启动时注册，运动中把系统计步器的累计步数交给 SportStateListener。
 * Available only after a service has registered and when the phone has a step counter sensor.
 */
public class GpsSportServiceManager implements SensorEventListener {
    private static GpsSportServiceManager instance;

    private SensorManager sensorManager;
    private SportStateListener listener;
    private boolean running;

    /**
     * Created on the first call and kept in a static field for the rest of the process.
     */
    public static GpsSportServiceManager getInstance() {
        if (instance == null) {
            instance = new GpsSportServiceManager();
        }
        return instance;
    }

    public void register(Context context) {
        // Uses the application context so the long-lived singleton keeps no reference to an
        // activity.
        sensorManager = (SensorManager) context.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
    }

    /**
     * True only after register has run and when the device has a step counter sensor.
     */
    public boolean isAvailable(Context context) {
        return sensorManager != null
                && sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER) != null;
    }

    public void start() {
        // The running check stops a second registration of the same listener.
        if (sensorManager == null || running) {
            return;
        }
        Sensor counter = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        if (counter != null) {
            // running holds the result of registerListener, so a failed registration leaves start
            // retryable and stop skipping the unregister.
            running = sensorManager.registerListener(this, counter, SensorManager.SENSOR_DELAY_FASTEST);
        }
    }

    public void stop() {
        if (sensorManager != null && running) {
            sensorManager.unregisterListener(this);
        }
        // Cleared even when nothing was registered.
        running = false;
    }

    public void setListener(SportStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // The step counter reports the steps since boot; SportTracker takes the first value as
        // its baseline.
        if (listener != null && event.sensor.getType() == Sensor.TYPE_STEP_COUNTER) {
            // The float reading is truncated to an int.
            listener.onStepChanged((int) event.values[0]);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}

package com.dorlebex.hitfitpro.bluetooth;

import com.dorlebex.hitfitpro.bluetooth.action.CommandDispatcher;
import com.dorlebex.hitfitpro.bluetooth.connection.ConnectionController;
import com.htsmart.wristband2.bean.WristbandConfig;

/**
 * Work for the HTSmart bands: start() sets up the band link watch when the background service
 * starts and reset() ends the running sync round; applyWristbandConfig() has nothing to keep. It
 * also holds the goal estimates sent to the band (stride from height and gender, distance from
 * steps, calories from distance and weight).
 */
public class BluetoothTaskManager {
    private static BluetoothTaskManager instance;
    private boolean started;

    public static synchronized BluetoothTaskManager getInstance() {
        if (instance == null) {
            instance = new BluetoothTaskManager();
        }
        return instance;
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        ConnectionController.getInstance();
    }

    public void applyWristbandConfig(WristbandConfig cfg) {
    }

    public void reset() {
        CommandDispatcher.getInstance().finish();
    }

    /**
     * Stride in centimetres: 0.415 of the height for men, 0.413 for women.
     */
    public static float estimateStride(int heightCm, boolean male) {
        return heightCm * (male ? 0.415f : 0.413f);
    }

    /**
     * Kilometres walked in that many steps of that stride (cm).
     */
    public static double estimateDistanceGoal(int steps, float strideCm) {
        return steps * (double) strideCm / 100000d;
    }

    /**
     * Kilocalories burnt walking that distance (km) at that weight (kg): about 1.036 kcal per kg
     * and km.
     */
    public static double estimateCalorieGoal(float km, float weightKg) {
        return weightKg * km * 1.036d;
    }
}

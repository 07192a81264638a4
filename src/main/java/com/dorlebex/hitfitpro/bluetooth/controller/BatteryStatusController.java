package com.dorlebex.hitfitpro.bluetooth.controller;

import android.content.Context;

import com.mediatek.leprofiles.bas.BatteryChangeListener;

/**
 * Keeps the watch's battery level (from the watch's battery service) and tells the one registered
 * listener of each new reading.
 */
public class BatteryStatusController {
    private static Context context;
    private static BatteryChangeListener listener;
    private static int level = -1;
    private static boolean charging;

    public static void init(Context ctx) {
        context = ctx;
    }

    public static void registerListener(BatteryChangeListener l) {
        listener = l;
    }

    public static void unregisterListener() {
        listener = null;
    }

    /** A reading from the watch's battery service. */
    public static void onBatteryValueChanged(int newLevel, boolean isCharging) {
        level = newLevel;
        charging = isCharging;
        BatteryChangeListener l = listener;
        if (l != null) {
            l.onBatteryValueChanged(newLevel, isCharging);
        }
    }

    public static int getLevel() {
        return level;
    }

    public static boolean isCharging() {
        return charging;
    }
}

package com.dorlebex.hitfitpro.bluetooth.controller;

import android.content.Context;

import com.mediatek.leprofiles.bas.BatteryChangeListener;

/**
 * Tells the one registered listener of each battery reading from the watch's battery service.
 */
public class BatteryStatusController {
    private static BatteryChangeListener listener;

    public static void init(Context ctx) {
    }

    public static void registerListener(BatteryChangeListener l) {
        listener = l;
    }

    public static void unregisterListener() {
        listener = null;
    }

    /** A reading from the watch's battery service. */
    public static void onBatteryValueChanged(int newLevel, boolean isCharging) {
        BatteryChangeListener l = listener;
        if (l != null) {
            l.onBatteryValueChanged(newLevel, isCharging);
        }
    }
}

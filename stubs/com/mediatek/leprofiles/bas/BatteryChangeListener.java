/*
 * Stand-in for the MediaTek LE battery service profile (BAS): told the watch's battery level.
 */
package com.mediatek.leprofiles.bas;

public interface BatteryChangeListener {
    void onBatteryValueChanged(int level, boolean charging);
}

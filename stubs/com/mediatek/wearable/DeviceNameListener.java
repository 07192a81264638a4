/*
 * Stand-in for the MediaTek wearable SDK (com.mediatek.wearable): told the new name once the
 * watch has taken it (WearableManager.modifyDeviceName).
 */
package com.mediatek.wearable;

public interface DeviceNameListener {
    void notifyDeviceName(String name);
}

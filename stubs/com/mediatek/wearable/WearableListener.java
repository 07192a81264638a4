/*
 * Stand-in for the MediaTek wearable SDK (com.mediatek.wearable, a vendor jar that is not served):
 * the listener that WearableManager calls on connection, scan and mode changes.
 */
package com.mediatek.wearable;

import android.bluetooth.BluetoothDevice;

public interface WearableListener {
    /** States: 0 none, 2 connecting, 3 connected, 4 disconnecting. */
    void onConnectChange(int oldState, int newState);

    void onDeviceChange(BluetoothDevice device);

    void onDeviceScan(BluetoothDevice device);

    void onModeSwitch(int mode);
}

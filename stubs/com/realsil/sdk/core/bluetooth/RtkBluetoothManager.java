/*
 * Stand-in for the Realtek DFU SDK (com.realsil.sdk, vendor AAR not served), as far as the
 * first commit's BluetoothDfuHelper and the dial push reach: the process-wide RtkBluetoothManager (null until
 * initialize). No radio: nothing ever reports to a BluetoothStateCallback, so the ones added are not kept.
 */
package com.realsil.sdk.core.bluetooth;

import android.content.Context;

public class RtkBluetoothManager {
    private static RtkBluetoothManager instance;

    private RtkBluetoothManager() {
    }

    public static synchronized void initialize(Context context) {
        if (instance == null) {
            instance = new RtkBluetoothManager();
        }
    }

    public static RtkBluetoothManager getInstance() {
        return instance;
    }

    public void addCallback(BluetoothStateCallback callback) {
    }

    public void removeCallback(BluetoothStateCallback callback) {
    }
}

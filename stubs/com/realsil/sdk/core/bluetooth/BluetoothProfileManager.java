/*
 * Stand-in for the Realtek DFU SDK (com.realsil.sdk, vendor AAR not served), as far as the
 * first commit's BluetoothDfuHelper and the dial push reach: the process-wide BluetoothProfileManager (null until
 * initialize). No radio: nothing ever reports to a BluetoothProfileCallback, so the ones added are not kept.
 */
package com.realsil.sdk.core.bluetooth;

import android.content.Context;

public class BluetoothProfileManager {
    private static BluetoothProfileManager instance;

    private BluetoothProfileManager() {
    }

    public static synchronized void initialize(Context context) {
        if (instance == null) {
            instance = new BluetoothProfileManager();
        }
    }

    public static BluetoothProfileManager getInstance() {
        return instance;
    }

    public void addCallback(BluetoothProfileCallback callback) {
    }

    public void removeCallback(BluetoothProfileCallback callback) {
    }
}

/*
 * Stand-in for the Realtek DFU SDK (com.realsil.sdk, vendor AAR not served), as far as the
 * first commit's BluetoothDfuHelper and the dial push reach: told of connection and bond changes of devices.
 */
package com.realsil.sdk.core.bluetooth;

import android.bluetooth.BluetoothDevice;

public class BluetoothStateCallback {
    public void onConnectionStateChanged(BluetoothDevice device, int state) {
    }

    public void onBondStateChanged(BluetoothDevice device, int bondState) {
    }
}

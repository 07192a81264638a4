/*
 * Stand-in for the Realtek DFU SDK (com.realsil.sdk, vendor AAR not served), as far as the
 * first commit's BluetoothDfuHelper and the dial push reach: told of profile events of devices.
 */
package com.realsil.sdk.core.bluetooth;

import android.bluetooth.BluetoothDevice;

public class BluetoothProfileCallback {
    public void onProfileEvent(BluetoothDevice device, int type) {
    }
}

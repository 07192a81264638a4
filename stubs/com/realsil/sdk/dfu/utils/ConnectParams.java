/*
 * Stand-in for the Realtek DFU SDK (com.realsil.sdk, vendor AAR not served), as far as the
 * first commit's BluetoothDfuHelper and the dial push reach: which device to connect for the upgrade.
 */
package com.realsil.sdk.dfu.utils;

public class ConnectParams {
    private final String address;

    public ConnectParams(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }
}

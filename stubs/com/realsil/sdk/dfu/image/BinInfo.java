/*
 * Stand-in for the Realtek DFU SDK (com.realsil.sdk, vendor AAR not served), as far as the
 * first commit's BluetoothDfuHelper and the dial push reach: an image file that passed the check.
 */
package com.realsil.sdk.dfu.image;

public class BinInfo {
    public final String path;
    public final long size;

    BinInfo(String path, long size) {
        this.path = path;
        this.size = size;
    }
}

/*
 * Stand-in for the Realtek DFU SDK (com.realsil.sdk, vendor AAR not served), as far as the
 * first commit's BluetoothDfuHelper and the dial push reach: tag and progress states of an upgrade.
 */
package com.realsil.sdk.dfu;

public class DfuConstants {
    public static final String TAG = "RealsilDfu";

    public static final int PROGRESS_STARTED = 0x0201;
    public static final int PROGRESS_PROCESSING = 0x0209;
    public static final int PROGRESS_IMAGE_ACTIVE_SUCCESS = 0x0102;
    public static final int PROGRESS_ABORTED = 0x0103;

    public static final int ERROR_TYPE = 0x10000;
    public static final int ERROR_CONNECT = 1;
    public static final int ERROR_FILE_NOT_FOUND = 0x0101;
    public static final int ERROR_IMAGE_CHECK = 4097;
}

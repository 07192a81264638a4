/*
 * Stand-in for the Realtek DFU SDK (com.realsil.sdk, vendor AAR not served), as far as the
 * first commit's BluetoothDfuHelper and the dial push reach: told about the DFU service and the upgrade.
 */
package com.realsil.sdk.dfu.service;

import com.realsil.sdk.dfu.model.DfuProgressInfo;
import com.realsil.sdk.dfu.model.OtaDeviceInfo;
import com.realsil.sdk.dfu.model.Throughput;

public class DfuCallback {
    public void onServiceConnectionStateChange(boolean bound, DfuProxy proxy) {
    }

    public void onStateChanged(int state, Throughput throughput) {
    }

    public void onProgressChanged(DfuProgressInfo progressInfo, Throughput throughput) {
    }

    public void onError(int errorCode) {
    }

    public void onTargetInfoChanged(OtaDeviceInfo info) {
    }
}

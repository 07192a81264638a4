/*
 * Stand-in for the Realtek DFU SDK (com.realsil.sdk, vendor AAR not served), as far as the
 * first commit's BluetoothDfuHelper and the dial push reach: the SDK's base DFU adapter that the app's BluetoothDfuHelper extends. States: 256 service
 * not bound, 257 binding, 258 bound, 4096 upgrading.
 */
package com.realsil.sdk.dfu.utils;

import android.content.Context;
import android.os.Handler;

import com.realsil.sdk.core.logger.Logger;
import com.realsil.sdk.dfu.model.DfuProgressInfo;
import com.realsil.sdk.dfu.model.OtaDeviceInfo;
import com.realsil.sdk.dfu.model.Throughput;
import com.realsil.sdk.dfu.service.DfuProxy;

public abstract class BaseDfuHelper {

    public static class DfuHelperCallback {
        public void onError(int type, int code) {
        }

        public void onStateChanged(int state, Throughput throughput) {
        }

        public void onProgressChanged(DfuProgressInfo progressInfo) {
        }

        public void onTargetInfoChanged(OtaDeviceInfo info) {
        }
    }

    public String TAG = "BaseDfuHelper";
    public Context mContext;
    public DfuHelperCallback callback;
    public Handler handler;
    public Runnable reconnectTask;
    public int reconnectTimes;
    public int state = 256;
    public DfuProxy dfuProxy;
    public ConnectParams connectParams;

    public void updateState(int state) {
        Logger.verbose("state " + this.state + " -> " + state);
        this.state = state;
    }

    public boolean checkPrerequisites(ConnectParams params) {
        if (params == null) {
            Logger.warn("connect params is null");
            return false;
        }
        connectParams = params;
        return true;
    }

    /** Stops a running upgrade; the state goes back to bound (or unbound without a proxy). */
    public void abort() {
        if (dfuProxy != null) {
            dfuProxy.abort();
        }
        if (state > 258) {
            updateState(dfuProxy != null ? 258 : 256);
        }
    }

    public abstract boolean startUpgrade();

    public abstract boolean initialize();

    public void onDeviceBonded() {
    }
}

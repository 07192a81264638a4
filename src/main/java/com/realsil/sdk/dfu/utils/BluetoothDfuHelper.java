/*
 * Adds Bluetooth handling to the base DFU helper: it binds a DFU service proxy, checks an upgrade
 * configuration against the target's info, starts the upgrade, and passes the proxy's state,
 * progress, error and target-info events to a registered helper callback. The shared state field
 * goes from 256 (no proxy) to 257 while binding and to 258 once the proxy connects, and
 * startUpgrade sets it to 4096. The expected call order is initBluetooth to register listeners,
 * then initialize or setDfuCallback to bind, then checkConfig and startUpgrade. On an error the
 * helper either schedules a delayed reconnect while retries remain, or aborts and notifies the
 * callback; destroy tears everything down.
 */
package com.realsil.sdk.dfu.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

import com.realsil.sdk.core.bluetooth.BluetoothProfileCallback;
import com.realsil.sdk.core.bluetooth.BluetoothProfileManager;
import com.realsil.sdk.core.bluetooth.BluetoothStateCallback;
import com.realsil.sdk.core.bluetooth.RtkBluetoothManager;
import com.realsil.sdk.core.logger.Logger;
import com.realsil.sdk.dfu.DfuConstants;
import com.realsil.sdk.dfu.DfuException;
import com.realsil.sdk.dfu.image.ImageCheckParams;
import com.realsil.sdk.dfu.image.ImageChecker;
import com.realsil.sdk.dfu.model.DfuConfig;
import com.realsil.sdk.dfu.model.DfuProgressInfo;
import com.realsil.sdk.dfu.model.OtaDeviceInfo;
import com.realsil.sdk.dfu.model.Throughput;
import com.realsil.sdk.dfu.service.DfuCallback;
import com.realsil.sdk.dfu.service.DfuProxy;

import java.util.Locale;

public abstract class BluetoothDfuHelper extends BaseDfuHelper {

    public BluetoothDevice bluetoothDevice;

    public BluetoothAdapter bluetoothAdapter;

    public RtkBluetoothManager bluetoothManager;

    public BluetoothProfileManager profileManager;

    /**
     * Filters bond events in bluetoothListener; destroy sets it to null, after which every bond
     * event is ignored.
     */
    public String deviceAddress;

    /**
     * Returns a new LE-typed info object on each call, so callers such as isBatterySufficient each
     * receive a separate instance; subclasses can override it to supply real device info.
     */
    public OtaDeviceInfo getOtaDeviceInfo() {
        return new OtaDeviceInfo(BluetoothDevice.DEVICE_TYPE_LE);
    }

    /**
     * Gives the code the fixed error type 65536 and routes it through onError, so proxy errors and
     * local check failures reach the callback the same way.
     */
    public void reportError(int errCode) {
        onError(65536, errCode);
    }

    /**
     * Hook with an empty body, called by bluetoothListener on every connection change; the
     * argument it receives is the new connection status.
     */
    public void onDeviceStateChanged(int bondState) {
    }

    /**
     * The code is logged as four hex digits; for example, 4097 is logged as 0x1001.
     */
    public void onError(int errType, int errCode) {
        Logger.verbose("onError: " + String.format("0x%04X", errCode));
        if (callback != null) {
            callback.onError(errType, errCode);
        } else {
            Logger.verbose("no callback registed");
        }
    }

    /**
     * Returns BOND_NONE when the adapter is missing, when the address is empty and when it cannot
     * be resolved, so these cases look the same as "not bonded".
     */
    public int getBondState(String address) {
        if (null == bluetoothAdapter) {
            return BluetoothDevice.BOND_NONE;
        }
        BluetoothDevice device = getRemoteDeviceByAddress(address);
        if (null != device) {
            return device.getBondState();
        }
        return BluetoothDevice.BOND_NONE;
    }

    /**
     * A malformed address makes getRemoteDevice throw; that exception is caught and logged, and
     * the method returns null.
     */
    public BluetoothDevice getRemoteDeviceByAddress(String address) {
        if (TextUtils.isEmpty(address)) {
            return null;
        }
        if (bluetoothAdapter == null) {
            Logger.warn("mBluetoothAdapter == null");
            return null;
        }

        BluetoothDevice device = null;
        try {
            device = bluetoothAdapter.getRemoteDevice(address);
        } catch (Exception e) {
            Logger.error(e.toString());
        }
        return device;
    }

    /**
     * A retryable error uses up one retry and reruns reconnectTask after 1 s. For example, with
     * reconnectTimes 2 and errCode 1: the count drops to 1 and a retry runs, then to 0 and a retry
     * runs; the third failure aborts and is reported.
     */
    public void handleDfuError(DfuException error) {
        if (shouldReconnect(error.getErrCode())) {
            reconnectTimes--;
            if (handler != null) {
                handler.postDelayed(reconnectTask, 1000);
            }
        } else {
            abort();
            if (callback != null) {
                callback.onError(error.getErrType(), error.getErrCode());
            } else {
                Logger.verbose("no callback registed");
            }
        }
    }

    /**
     * state <= 258 covers 256, 257 and 258, so retries are considered only once the state has
     * moved past 258, for example to 4096 after startUpgrade.
     */
    public boolean shouldReconnect(int errCode) {
        if (state <= 258) {
            Logger.warn("has not be initialized");
            return false;
        }
        if (reconnectTimes <= 0) {
            Logger.verbose(String.format(Locale.US, "reconnectTimes=%d, no need to reconnect", reconnectTimes));
            return false;
        }
        // only these error codes allow another connection attempt
        return errCode == 0
                || errCode == 1
                || errCode == 6;
    }

    @Override
    public boolean checkPrerequisites(ConnectParams otaParams) {
        if (!super.checkPrerequisites(otaParams)) {
            return false;
        }
        if (connectParams.getAddress() == null) {
            Logger.warn("address is null");
            return false;
        }
        return true;
    }

    /**
     * Checks the image file and battery level by default.
     */
    public boolean checkConfig(DfuConfig dfuConfig) {
        return checkConfig(dfuConfig, true);
    }

    /**
     * A null config throws instead of returning false. A missing proxy starts binding and returns
     * false, so the caller should try again after the proxy connects. Each failure is reported
     * before false is returned: 4097 for a rejected image, the exception's number, or 269 for low
     * battery.
     */
    public boolean checkConfig(DfuConfig dfuConfig, boolean shouldCheckImageFile) {
        OtaDeviceInfo mOtaDeviceInfo;
        if (dfuConfig == null) {
            Logger.warn("dfuConfig cannot be null");
            throw new IllegalArgumentException("dfuConfig cannot be null");
        }

        if (dfuProxy == null) {
            Logger.warn("DfuProxy didn't ready");
            initialize();
            return false;
        }

        if (shouldCheckImageFile) {
            Logger.verbose(dfuConfig.toString());
            mOtaDeviceInfo = getOtaDeviceInfo();
            // Without device info, both the image check and the battery check are skipped and the
            // config is accepted.
            if (mOtaDeviceInfo == null) {
                Logger.warn("ignore preverify, please call connectDevice() method to connect and get otaDeviceInfo first.");
            } else {
                try {
                    boolean result = checkImage(dfuConfig, mOtaDeviceInfo);
                    if (!result) {
                        Logger.warn("checkImage failed");
                        reportError(4097);
                        return false;
                    }
                } catch (DfuException exception) {
                    exception.printStackTrace();
                    reportError(exception.getErrorNumber());
                    return false;
                }

                if (dfuConfig.isBatteryCheckEnabled()) {
                    if (!isBatterySufficient(dfuConfig.getBatteryLevelThreshold())) {
                        Logger.warn("checkBatteryLevel failed");
                        reportError(269);
                        return false;
                    }
                }
            }
        }

        return true;
    }

    /**
     * Copies the file location, the check flags and the device info into ImageCheckParams. The
     * result is true whenever ImageChecker returns a non-null result, and errors from the checker
     * propagate as DfuException.
     */
    public boolean checkImage(DfuConfig dfuConfig, OtaDeviceInfo mOtaDeviceInfo) throws DfuException {
        ImageCheckParams.Builder builder = new ImageCheckParams.Builder()
                .setContext(mContext)
                .setFilePath(dfuConfig.getFilePath())
                .setFileLocation(dfuConfig.getFileLocation())
                .setFileSuffix(dfuConfig.getFileSuffix())
                .setFileIndicator(dfuConfig.getFileIndicator())
                .setIcCheckEnabled(dfuConfig.isIcCheckEnabled())
                .setVersionCheckEnabled(dfuConfig.isVersionCheckEnabled())
                .setOtaDeviceInfo(mOtaDeviceInfo);

        return ImageChecker.check(builder.build()) != null;
    }

    /**
     * Missing info or missing battery-service support both count as sufficient. For example, with
     * a threshold of 30, a level of 30 passes and 29 fails.
     */
    public boolean isBatterySufficient(int threholdPercent) {
        if (getOtaDeviceInfo() == null) {
            Logger.warn("ignore preverify, please call connectDevice() method to connect and get otaDeviceInfo first.");
            return true;
        }

        if (!getOtaDeviceInfo().isBasSupported()) {
            Logger.warn("ignore preverify, bas not supported");
            return true;
        }

        return getOtaDeviceInfo().getBatteryLevel() >= threholdPercent;
    }

    /**
     * The state becomes 4096 before start() is called, whatever start() returns. Without a proxy,
     * the method begins binding and returns false.
     */
    @Override
    public boolean startUpgrade() {
        if (dfuProxy != null) {
            updateState(4096);
            return dfuProxy.start();
        } else {
            Logger.warn("dfu has not been initialized");
            initialize();
            return false;
        }
    }

    @Override
    public boolean initialize() {
        return setDfuCallback(callback);
    }

    /**
     * The callback is stored before any early return, so a call made during binding still replaces
     * it. A true result only echoes getDfuProxy; the proxy itself arrives later through
     * dfuCallback.
     */
    public boolean setDfuCallback(BaseDfuHelper.DfuHelperCallback dfuHelperCallback) {
        this.callback = dfuHelperCallback;

        // 257: the DFU service is being bound
        if (state == 257) {
            Logger.warn("STATE_INIT_BINDING_SERVICE ...");
            return false;
        }

        boolean bound = false;
        if (dfuProxy == null) {
            updateState(257);
            bound = DfuProxy.getDfuProxy(mContext, dfuCallback);
            Logger.verbose("getDfuProxy: " + bound);
            if (!bound) {
                updateState(256);
            }
        } else {
            bound = true;
            updateState(258);
            Logger.debug("dfu already binded");
        }

        return bound;
    }

    /**
     * Requires mContext to be set first. Each manager singleton is created with the context only
     * when getInstance returns null, and then this helper's listener is added; destroy removes
     * both listeners.
     */
    public void initBluetooth() {
        TAG = DfuConstants.TAG;
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        OtaDeviceInfo mOtaDeviceInfo = getOtaDeviceInfo();
        mOtaDeviceInfo.setDeviceType(BluetoothDevice.DEVICE_TYPE_LE);

        profileManager = BluetoothProfileManager.getInstance();
        if (profileManager == null) {
            BluetoothProfileManager.initialize(mContext);
            profileManager = BluetoothProfileManager.getInstance();
        }
        if (profileManager != null) {
            profileManager.addCallback(profileListener);
        } else {
            Logger.warn("BluetoothProfileManager not initialized");
        }

        bluetoothManager = RtkBluetoothManager.getInstance();
        if (bluetoothManager == null) {
            RtkBluetoothManager.initialize(mContext);
            bluetoothManager = RtkBluetoothManager.getInstance();
        }
        if (bluetoothManager != null) {
            bluetoothManager.addCallback(bluetoothListener);
        } else {
            Logger.warn("BluetoothProfileManager not initialized");
        }
    }

    /**
     * The last bond state seen for deviceAddress; only setBondState changes it.
     */
    public int bondState = BluetoothDevice.BOND_NONE;

    /**
     * Connection changes are forwarded for any device, while bond changes are filtered to
     * deviceAddress.
     */
    public BluetoothStateCallback bluetoothListener = new BluetoothStateCallback() {
        @Override
        public void onConnectionStateChanged(BluetoothDevice target, int newStatus) {
            super.onConnectionStateChanged(target, newStatus);
            onDeviceStateChanged(newStatus);
        }

        @Override
        public void onBondStateChanged(BluetoothDevice target, int bondState) {
            super.onBondStateChanged(target, bondState);
            if (deviceAddress == null) {
                return;
            }

            // The log text notes that the bonding device differs from the current device.
            if (!deviceAddress.equals(target.getAddress())) {
                Logger.verbose("配对设备和当前连接设备不一致");
                return;
            }
            setBondState(bondState);
        }
    };

    /**
     * Only calls the base implementation; it is registered and removed along with
     * bluetoothListener.
     */
    public BluetoothProfileCallback profileListener = new BluetoothProfileCallback() {
        @Override
        public void onProfileEvent(BluetoothDevice device, int type) {
            super.onProfileEvent(device, type);
        }
    };

    /**
     * Every state is stored, but onDeviceBonded runs only for BOND_BONDED.
     */
    public void setBondState(int bondState) {
        this.bondState = bondState;
        if (bondState == BluetoothDevice.BOND_BONDED) {
            onDeviceBonded();
        }
    }

    /**
     * Connects the proxy to this helper. Connection events update dfuProxy and state; other events
     * go to callback, or are only logged when no callback is set.
     */
    public DfuCallback dfuCallback = new DfuCallback() {
        @Override
        public void onServiceConnectionStateChange(boolean bounded, DfuProxy dfuProxy) {
            if (bounded) {
                Logger.info("onServiceConnectionStateChange connected");
                // Storing the proxy here is what lets checkConfig and startUpgrade proceed past
                // their null checks.
                BluetoothDfuHelper.this.dfuProxy = dfuProxy;
                BluetoothDfuHelper.this.updateState(258);
            } else {
                Logger.warn("onServiceConnectionStateChange disconnected");
                BluetoothDfuHelper.this.dfuProxy = null;
                BluetoothDfuHelper.this.updateState(256);
            }
        }

        @Override
        public void onStateChanged(int state, Throughput throughput) {
            super.onStateChanged(state, throughput);
            if (callback != null) {
                callback.onStateChanged(state, throughput);
            } else {
                Logger.verbose("no callback registed");
            }
        }

        @Override
        public void onProgressChanged(DfuProgressInfo progressInfo, Throughput throughput) {
            // The throughput value is not passed on to the helper callback.
            super.onProgressChanged(progressInfo, throughput);
            if (callback != null) {
                callback.onProgressChanged(progressInfo);
            } else {
                Logger.verbose("no callback registed");
            }
        }

        @Override
        public void onError(int errorCode) {
            // Proxy errors go through reportError and therefore carry type 65536, whereas
            // handleDfuError keeps the exception's own type.
            BluetoothDfuHelper.this.reportError(errorCode);
        }

        @Override
        public void onTargetInfoChanged(OtaDeviceInfo mOtaDeviceInfo) {
            super.onTargetInfoChanged(mOtaDeviceInfo);
            if (callback != null) {
                callback.onTargetInfoChanged(mOtaDeviceInfo);
            } else {
                Logger.verbose("no callback registed");
            }
        }
    };

    /**
     * The callback is cleared before abort and destroy run, so forwarding in dfuCallback
     * afterwards only logs.
     */
    public void reset() {
        this.callback = null;
        abort();
        destroy();
    }

    /**
     * Setting state to 256 and reconnectTimes to 0 makes shouldReconnect return false, and
     * clearing the handler cancels any pending reconnectTask.
     */
    public void destroy() {
        Logger.verbose("destroy");
        bluetoothDevice = null;
        deviceAddress = null;
        state = 256;
        reconnectTimes = 0;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        callback = null;
        if (dfuProxy != null) {
            dfuProxy.close();
        }
        if (bluetoothManager != null) {
            bluetoothManager.removeCallback(bluetoothListener);
        }
        if (profileManager != null) {
            profileManager.removeCallback(profileListener);
        }
    }
}

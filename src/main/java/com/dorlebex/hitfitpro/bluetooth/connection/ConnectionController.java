/*
 * A lazily created singleton whose private constructor subscribes to the WristbandManager
 * connection-state stream, so the first getInstance call starts watching the link. startScan and
 * stopScan wrap the platform LE scan behind a flag, and connect hands a device and the current
 * user id to the WristbandManager. State changes run through onConnectionState. On CONNECTED,
 * saveBinding writes the band to the database and preferences and refreshes BindingInfo and the
 * sync handler, and only then is WearableBleManager told.
 */
package com.dorlebex.hitfitpro.bluetooth.connection;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.dorlebex.hitfitpro.bindingdevice.DeviceBindingManager;
import com.dorlebex.hitfitpro.bluetooth.DeviceSyncManager;
import com.dorlebex.hitfitpro.common.base.HitFitApplication;
import com.dorlebex.hitfitpro.common.db.HealthDbManager;
import com.dorlebex.hitfitpro.common.model.BindingRecord;
import com.dorlebex.hitfitpro.device.BindingInfo;
import com.dorlebex.hitfitpro.device.WearableBleManager;
import com.htsmart.wristband2.WristbandApplication;
import com.htsmart.wristband2.WristbandManager;
import com.htsmart.wristband2.bean.WristbandConfig;

import io.reactivex.functions.Consumer;

/**
 * LE scan and link for the HTSmart bands (modes 4 and 16). Scan hits are posted as SCAN_RESULT
 * events (WearableBleManager.onDeviceScan). When the band links, it is stored as the active
 * binding (model = the band's name, e.g. "DW_026P_xxxx") and the app is told it is connected;
 * when the link drops, that it is not.
 */
public class ConnectionController {
    private static ConnectionController instance;
    /**
     * True only while startLeScan has reported success and stopScan has not run since.
     */
    private boolean scanning;
    /**
     * Set on CONNECTED so that a DISCONNECTED is reported only after a link was made; disconnects
     * seen before any connect are ignored.
     */
    private boolean linked;

    /**
     * RSSI and scan record are dropped; only the device is forwarded.
     */
    private final BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            WearableBleManager.getInstance().onDeviceScan(device);
        }
    };

    private ConnectionController() {
        // Subscribed once, in the private constructor, so there is a single state observer however
        // often getInstance is called.
        WristbandApplication.getWristbandManager().observerConnectionState().subscribe(new Consumer<WristbandManager.ConnectionState>() {
            @Override
            public void accept(WristbandManager.ConnectionState state) {
                onConnectionState(state);
            }
        });
    }

    public static synchronized ConnectionController getInstance() {
        if (instance == null) {
            instance = new ConnectionController();
        }
        return instance;
    }

    public void startScan() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // No adapter, or a scan already running, makes this a no-op.
        if (adapter == null || scanning) {
            return;
        }
        // startLeScan returns false when the scan could not start; scanning then stays false so a
        // later call can try again.
        scanning = adapter.startLeScan(scanCallback);
    }

    public void stopScan() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && scanning) {
            adapter.stopLeScan(scanCallback);
        }
        // Cleared even without an adapter, so the flag cannot stay set.
        scanning = false;
    }

    public void connect(BluetoothDevice device) {
        // Ignored while a band is connected, so a second band can only be linked after disconnect.
        if (device == null || WristbandApplication.getWristbandManager().isConnected()) {
            return;
        }
        WristbandApplication.getWristbandManager().connect(device,
                HealthDbManager.getInstance().getCurrentUserId(), true);
    }

    public void disconnect() {
        WristbandApplication.getWristbandManager().close();
    }

    private void onConnectionState(WristbandManager.ConnectionState state) {
        Log.d("ConnectionController", "band state " + state);
        // States other than CONNECTED and DISCONNECTED are only logged.
        if (state == WristbandManager.ConnectionState.CONNECTED) {
            linked = true;
            // Saved before notifyConnected, so the binding is written by the time the app hears of
            // the connection.
            saveBinding(WristbandApplication.getWristbandManager().getConnectedDevice());
            WearableBleManager.getInstance().notifyConnected();
        } else if (state == WristbandManager.ConnectionState.DISCONNECTED && linked) {
            linked = false;
            WearableBleManager.getInstance().notifyDisconnected();
        }
    }

    private void saveBinding(BluetoothDevice device) {
        if (device == null) {
            return;
        }
        // A nameless device is stored with the name ""; the address serves as the record's device
        // id.
        String name = device.getName() == null ? "" : device.getName();
        String address = device.getAddress();
        WristbandConfig config = WristbandApplication.getWristbandManager().getWristbandConfig();
        // The version is "" when the manager has no config yet.
        String version = config == null ? "" : config.getWristbandVersion().getVersion();
        HealthDbManager db = HealthDbManager.getInstance();
        BindingRecord active = db.loadActiveDevice();
        // Keeps one active record: a different previously active device is marked inactive and
        // saved first. Reconnecting the same address skips this step.
        if (active != null && !address.equals(active.getDeviceId())) {
            active.setActive(false);
            db.saveDevice(active);
        }
        long now = System.currentTimeMillis();
        // The band's name fills both name fields, and both time fields get the same connect time.
        db.saveDevice(new BindingRecord(address, db.getCurrentUserId(), name, name, version, true,
                null, null, "", now, now, 0L));
        // Preferences, then BindingInfo, then the sync handler are refreshed, all after the
        // database write.
        DeviceBindingManager.getInstance().bind(HitFitApplication.getInstance(), name, address);
        BindingInfo.getInstance().reloadBindingInfo();
        DeviceSyncManager.getInstance().refreshDeviceHandler();
    }
}

/*
 * Uses a WearableManager band that accepts every frame and a closed HTSmart wristband manager,
 * binds a watch record in HealthDbManager, reloads BindingInfo, and then drives
 * WearableBleManager. Each connect, disconnect or unbind step must post exactly one ConnectEvent,
 * which this test collects in order while registered on EventBus. A second test checks how the
 * bound model name maps to a device type, a mode number and DeviceSyncManager's handler. It also
 * checks that scan results are posted only between startScan and stopScan.
 */
package com.dorlebex.hitfitpro.device;

import static org.junit.Assert.*;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.dorlebex.hitfitpro.TestSupport;
import com.dorlebex.hitfitpro.bluetooth.DeviceSyncManager;
import com.dorlebex.hitfitpro.bluetooth.connection.ConnectionManager;
import com.dorlebex.hitfitpro.common.db.HealthDbManager;
import com.dorlebex.hitfitpro.common.event.ConnectEvent;
import com.dorlebex.hitfitpro.common.event.EventType;
import com.dorlebex.hitfitpro.common.model.BindingRecord;
import com.dorlebex.hitfitpro.device.model.DeviceType;
import com.htsmart.wristband2.WristbandApplication;
import com.mediatek.wearable.WearableManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Linking the bound KCT watch over the MediaTek link (the HTSmart link: DeviceSyncManagerTest). */
@RunWith(RobolectricTestRunner.class)
public class WearableBleManagerTest {
    private static final String KCT = "AA:BB:CC:DD:EE:01";
    /**
     * Filled in arrival order by on(); assertLink reads it by index.
     */
    private final List<ConnectEvent> events = new ArrayList<>();
    private HealthDbManager db;
    private WearableBleManager ble;

    @Subscribe public void on(ConnectEvent e) { events.add(e); }

    @Before
    public void setUp() throws Exception {
        // Resets these classes before any getInstance call below, so neither test sees links or
        // bindings left by the other.
        TestSupport.reset(HealthDbManager.class, BindingInfo.class, DeviceSyncManager.class,
                WearableManager.class, WearableBleManager.class);
        db = HealthDbManager.getInstance();
        ble = WearableBleManager.getInstance();
        WearableManager.getInstance().setBand((tag, header, data) -> { });   // a KCT watch in range
        WristbandApplication.getWristbandManager().close();                 // no HTSmart band linked
        // Registered per test and unregistered in tearDown, so later tests' events do not land in
        // this list.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    private void bind(String address, String model) {
        // Stores a record for the current user, giving the model as both of its model fields;
        // reloadBindingInfo then lets BindingInfo pick it up, so the type checks see the new
        // model.
        db.saveDevice(new BindingRecord(address, db.getCurrentUserId(), model, model, "V1.0", true, null, true, "", 0L, 0L, 0L));
        BindingInfo.getInstance().reloadBindingInfo();
    }

    private void assertLink(int index, boolean connected) {     // the index-th ConnectEvent is the last
        // Requires exactly index + 1 events, so each step must post one event and no more; for
        // example, index 2 expects 3.
        assertEquals(index + 1, events.size());
        assertEquals(EventType.CONNECT_RESULT, events.get(index).getType());
        assertEquals(connected, events.get(index).isSuccess());
        // The manager's own state must agree with the event.
        assertEquals(connected, ble.isConnected());
    }

    @Test
    public void kctWatchConnectsReconnectsAndUnbinds() {
        bind(KCT, "SolvaneWatch");
        ConnectionManager.getInstance().reconnect();           // link down: reconnects the bound watch
        assertLink(0, true);
        // The link goes to the bound address.
        assertEquals(KCT, WearableManager.getInstance().getRemoteDevice().getAddress());
        ble.disconnectDevice();
        assertLink(1, false);
        ble.connectBoundDevice();
        assertLink(2, true);

        ble.resetConnection();                                 // unbind
        assertLink(3, false);
        // Unbinding also removes the stored record and clears BindingInfo's address and type.
        assertNull(db.loadActiveDevice());
        assertEquals("", BindingInfo.getInstance().getBoundAddress());
        assertEquals(DeviceType.DEVICE_UNKNOWN, BindingInfo.getInstance().getDeviceType());
        ble.connectBoundDevice();
        // With nothing bound, connecting posts no event: the count stays at four and the MediaTek
        // link stays unavailable.
        assertEquals(4, events.size());
        assertFalse(WearableManager.getInstance().isAvailable());
    }

    @Test
    public void deviceTypeAndScanRules() {
        bind(KCT, "dw_026p_abcd");                             // matched after upper-casing
        assertEquals(DeviceType.DEVICE_026P, BindingInfo.getInstance().getDeviceType());
        // The 026P type gives mode 16, and the unknown type below gives 0.
        assertEquals(16, ble.getMode());
        DeviceSyncManager.getInstance().refreshDeviceHandler();
        // Kept so it can be compared after an unknown model is bound.
        Object handler = DeviceSyncManager.getInstance().getDeviceHandler();
        bind(KCT, "");                                         // unknown model
        assertEquals(DeviceType.DEVICE_UNKNOWN, BindingInfo.getInstance().getDeviceType());
        assertEquals(0, ble.getMode());
        DeviceSyncManager.getInstance().refreshDeviceHandler();
        assertSame("an unknown type keeps the handler", handler, DeviceSyncManager.getInstance().getDeviceHandler());
        bind(KCT, "Band028P");
        assertEquals(DeviceType.DEVICE_028P, BindingInfo.getInstance().getDeviceType());

        BluetoothDevice watch = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(KCT);
        WearableManager.getInstance().deliverScanResult(watch);    // not scanning yet
        ble.startScan();
        WearableManager.getInstance().deliverScanResult(watch);
        ble.stopScan();
        WearableManager.getInstance().deliverScanResult(watch);
        // Of the three deliveries, only the one between startScan and stopScan posts an event, and
        // it carries the same device object.
        assertEquals(1, events.size());
        assertEquals(EventType.SCAN_RESULT, events.get(0).getType());
        assertSame(watch, events.get(0).getDevice());
    }
}

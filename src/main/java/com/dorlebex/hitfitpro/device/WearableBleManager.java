/*
 * Routes scanning and connecting to one of two stacks chosen by the integer mode that BindingInfo
 * sets. Modes 4 and 16 use ConnectionController; modes 0, 8, 9 and 12 use the WearableManager SDK.
 * As the SDK listener, it turns connection transitions and scan hits into ConnectEvent posts on
 * EventBus, and it starts a DeviceSyncManager sync 5 seconds after each connect. It also requests
 * A2DP and headset profile proxies and reports their connected devices as scan results.
 * resetConnection unbonds the stored device and then disconnects and clears the binding.
 */
package com.dorlebex.hitfitpro.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.dorlebex.hitfitpro.bluetooth.DeviceSyncManager;
import com.dorlebex.hitfitpro.bluetooth.connection.ConnectionController;
import com.dorlebex.hitfitpro.common.base.HitFitApplication;
import com.dorlebex.hitfitpro.common.event.ConnectEvent;
import com.dorlebex.hitfitpro.common.event.EventType;
import com.dorlebex.hitfitpro.common.util.StringUtils;
import com.htsmart.wristband2.WristbandApplication;
import com.mediatek.wearable.WearableListener;
import com.mediatek.wearable.WearableManager;

import org.greenrobot.eventbus.EventBus;

import java.util.List;
import java.util.Set;

/**
 * 管理具体的ble连接，管理wearable sdk，和连接相关的统一都放在这里
 */
public class WearableBleManager implements BluetoothProfile.ServiceListener, WearableListener {
    /**
     * The application context, which outlives any activity; it is used when requesting profile
     * proxies.
     */
    private Context context;

    private static WearableBleManager instance;

    /**
     * 初始化连接方式的模式
     */
    int mode = 0;

    /**
     * new Handler() binds to the looper of the thread that creates the singleton, so the first
     * getInstance call must run on a thread with a Looper; the delayed scan stop and the delayed
     * sync also run there.
     */
    private Handler handler = new Handler();

    private WearableBleManager() {
        // Registering here means scan and connection callbacks arrive as soon as the singleton
        // exists. When the SDK's working mode is not 0, a mode switch is requested, and
        // onModeSwitch only logs it.
        WearableManager.getInstance().registerWearableListener(this);
        if (WearableManager.getInstance().getWorkingMode() != 0) {
            WearableManager.getInstance().switchMode();
        }

        context = HitFitApplication.getInstance();


    }

    public static WearableBleManager getInstance() {
        if (instance == null) {
            instance = new WearableBleManager();
        }
        return instance;
    }

    public void connectDevice(BluetoothDevice device) {
        // 模式4和16由ConnectionController连接，其余已知模式走wearable sdk
        switch (mode) {
            case 4:
                ConnectionController.getInstance().connect(device);
                break;
            case 16:
                ConnectionController.getInstance().connect(device);
                break;
            case 0:
            case 8:
            case 9:
            case 12: {
                WearableManager.getInstance().setRemoteDevice(device);
                WearableManager.getInstance().connect();
            }
        }
    }

    /**
     * 连接绑定的设备
     */
    public void connectBoundDevice() {


        try {
            // This call may itself reload from the database when no address is cached yet.
            String boundDeviceAddr = BindingInfo.getInstance().getBoundAddress();
            if (!StringUtils.isEmpty(boundDeviceAddr)) {
                //通过mac address来获取BluetoothDevice
                BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(boundDeviceAddr.toUpperCase());
                if (device != null) {
                    connectDevice(device);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 重置连接
     */
    public void resetConnection() {
        // Must run before resetBinding because it finds the bonded device by comparing against the
        // address that is still stored.
        removeBondedDevices();

        disconnectDevice();

        //重置数据库
        BindingInfo.getInstance().resetBinding();
        // Needed because reloading with no active record leaves the old address in place.
        BindingInfo.getInstance().setBoundAddress("");
    }

    /**
     * 开始扫描
     */
    public void startScan() {
        // In modes 4 and 16 the scan is stopped after 20000 ms (20 seconds); SDK scans get no
        // timer here, and any mode without a case starts nothing.
        switch (mode) {
            case 0:
                WearableManager.getInstance().scanDevice(true);
                break;
            case 4:

                Log.v("YHF_TEST", "hetang startScan");
                ConnectionController.getInstance().startScan();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ConnectionController.getInstance().stopScan();
                    }
                }, 20000);

                break;
            case 16:
                Log.v("YHF_TEST", "hetang startScan");
                ConnectionController.getInstance().startScan();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ConnectionController.getInstance().stopScan();
                    }
                }, 20000);
                break;
            case 8:
            case 9:
            case 12:
                WearableManager.getInstance().scanDevice(true);
                break;

        }
    }

    /**
     * 停止扫描
     */
    public void stopScan() {
        //wearable sdk 按照不同的mode进行区分.

        WearableManager.getInstance().scanDevice(false);
        // The SDK scan is stopped before this switch for every mode, so even a mode with no case
        // ends an SDK scan.
        try {
            switch (mode) {
                case 4:
                    ConnectionController.getInstance().stopScan();
                    break;
                case 16:
                    ConnectionController.getInstance().stopScan();
                    break;
                case 0:
                case 8:
                case 9:
                case 12: {
                    WearableManager.getInstance().scanDevice(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * onServiceConnected posts each device of a granted proxy as a scan result and then closes the
     * proxy; with no adapter this method returns without requesting anything.
     */
    public void connectProfiles() {
        // Get Default Adapter
        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        if (null == btAdapter) {
            return;
        }

        // A proxy is requested only when that profile is connected or connecting. The result
        // arrives asynchronously in onServiceConnected.
        if (BluetoothProfile.STATE_CONNECTED == btAdapter.getProfileConnectionState(BluetoothProfile.A2DP) ||
                BluetoothProfile.STATE_CONNECTING == btAdapter.getProfileConnectionState(BluetoothProfile.A2DP)) {
            btAdapter.getProfileProxy(context, this, BluetoothProfile.A2DP);
        }

        if (BluetoothProfile.STATE_CONNECTED == btAdapter.getProfileConnectionState(BluetoothProfile.HEADSET) ||
                BluetoothProfile.STATE_CONNECTING == btAdapter.getProfileConnectionState(BluetoothProfile.HEADSET)) {
            btAdapter.getProfileProxy(context, this, BluetoothProfile.HEADSET);
        }
    }

    /**
     * 判断当前的连接是否可用
     *
     * @return
     */
    public boolean isConnected() {
        Log.d("BLEManager", "isConnected: " + WristbandApplication.getWristbandManager().isConnected());
        // Either stack counts: the SDK being available or the wristband manager reporting a
        // connection gives true.
        return WearableManager.getInstance().isAvailable() || WristbandApplication.getWristbandManager().isConnected();
    }

    /**
     * 连接成功
     */
    public void notifyConnected() {
        ConnectEvent event = new ConnectEvent();
        event.setType(EventType.CONNECT_RESULT);
        event.setConnected(true);
        EventBus.getDefault().post(event);
        //延迟5s后，才开始进行同步
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs on the handler's looper thread; each connect transition queues its own
                // sync.
                DeviceSyncManager.getInstance().syncData(true);
            }
        }, 5000);
    }

    /**
     * 通知连接断开
     */
    public void notifyDisconnected() {
        // Only the event is posted; a sync already queued by notifyConnected is left in place.
        ConnectEvent event = new ConnectEvent();
        event.setType(EventType.CONNECT_RESULT);
        event.setConnected(false);
        EventBus.getDefault().post(event);
    }

    /**
     * 删除蓝牙配对
     */
    private void removeBondedDevices() {

        Log.d("BLEManager", "removeBondDevice: ");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (null != adapter) {


            // Get bonded devices
            Set<BluetoothDevice> bondedDevices = adapter
                    .getBondedDevices();
            if (bondedDevices.size() > 0) {
                for (BluetoothDevice device : bondedDevices) {

                    //通过mac 地址的比较进行判断
                    if (device.getAddress().toUpperCase().equals(BindingInfo.getInstance().getBoundAddress().toUpperCase())) {
                        StringUtils.removeBond(device);
                        Log.d("BLEManager", "removeBondDevice: success");


                    }
                }
            }


        }
    }

    @Override
    public void onConnectChange(int oldState, int newState) {


        //连接状态改变了
        Log.e("BLEManager", "onConnectChange oldState = " + oldState + " new = " + newState);

        // Only transitions into or out of STATE_CONNECTED notify. Repeated reports of the same
        // state send nothing.
        if (oldState != WearableManager.STATE_CONNECTED && newState == WearableManager.STATE_CONNECTED) {
            notifyConnected();
        }
        if (oldState == WearableManager.STATE_CONNECTED && newState != WearableManager.STATE_CONNECTED) {
            notifyDisconnected();
        }
    }

    @Override
    public void onDeviceChange(BluetoothDevice bluetoothDevice) {

        Log.d("BLEManager", "onDeviceChange");
        Log.d("BLEManager", "onDeviceChange" + "\t" + bluetoothDevice.getAddress() + "\t" + bluetoothDevice.getName());
    }

    @Override
    public void onDeviceScan(BluetoothDevice bluetoothDevice) {

        // Every scanned device is posted as a SCAN_RESULT with no filtering at this point.
        Log.d("BLEManager", "onDeviceScan");
        ConnectEvent event = new ConnectEvent();
        event.setDevice(bluetoothDevice);
        event.setType(EventType.SCAN_RESULT);
        EventBus.getDefault().post(event);
    }

    @Override
    public void onModeSwitch(int i) {
        Log.d("BLEManager", "onModeSwitch");
    }

    @Override
    public void onServiceConnected(int i, BluetoothProfile bluetoothProfile) {

        if (null != bluetoothProfile) {
            boolean connected = false;
            if (WearableManager.getInstance().isAvailable() && (WearableManager.getInstance().getLERemoteDevice() != null)) {
                // The LE device counts as linked through this profile when its state is anything
                // but 0, which is BluetoothProfile.STATE_DISCONNECTED.
                connected = (0 != bluetoothProfile.getConnectionState(WearableManager.getInstance().getLERemoteDevice()));
            }
            // Devices are reported when the SDK is not available, or when the SDK's LE device is
            // linked through this profile.
            if (!WearableManager.getInstance().isAvailable() || connected) {
                List<BluetoothDevice> devices = bluetoothProfile.getConnectedDevices();
                if (null != devices && 0 < devices.size()) {
                    for (BluetoothDevice device : devices) {
                        ConnectEvent event = new ConnectEvent();
                        event.setDevice(device);
                        event.setType(EventType.SCAN_RESULT);
                        EventBus.getDefault().post(event);
                    }
                }
            }
            // The proxy is closed on every path, so each getProfileProxy from connectProfiles is
            // paired with a close.
            BluetoothAdapter.getDefaultAdapter().closeProfileProxy(i, bluetoothProfile);

        }
    }

    @Override
    public void onServiceDisconnected(int i) {

        Log.d("BLEManager", "onServiceDisconnected.");
    }

    public void disconnectDevice() {
        // The SDK connection is ended first when it is available; otherwise only mode 16 is
        // disconnected through ConnectionController.
        if (WearableManager.getInstance().isAvailable()) {
            WearableManager.getInstance().disconnect();
        } else if (mode == 16) {
            ConnectionController.getInstance().disconnect();
        }
    }

    public void setMode(int modeForDevice) {
        mode = modeForDevice;
    }

    public int getMode() {
        return mode;
    }

    /**
     * 判断当前的连接方式，对于搜不到的是不是直接过滤掉
     *
     * @param bluetoothDevice
     * @return
     */
    public boolean isDeviceTypeAllowed(BluetoothDevice bluetoothDevice) {
        // Modes 0, 8, 9 and 12 accept named classic or dual devices, and modes 2 and 15 accept
        // named LE or dual devices. The listed LE modes accept LE or dual devices even without a
        // name, and modes 6, 7 and anything else give false. For example, a nameless dual-mode
        // device passes in mode 16 but fails in modes 0 and 2.
        int mode = this.getMode();
        switch (mode) {
            case 0:
            case 8:
            case 9:
            case 12:
                return !StringUtils.isEmpty(bluetoothDevice.getName()) && ((bluetoothDevice.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC)
                        || (bluetoothDevice.getType() == BluetoothDevice.DEVICE_TYPE_DUAL));

            case 1:
            case 3:
            case 4:
            case 5:
            case 10:
            case 11:
            case 13:
            case 14:
            case 16:
                return bluetoothDevice.getType() == BluetoothDevice.DEVICE_TYPE_LE || bluetoothDevice.getType() == BluetoothDevice.DEVICE_TYPE_DUAL;
            case 2:
            case 15:
                return !StringUtils.isEmpty(bluetoothDevice.getName()) && ((bluetoothDevice.getType() == BluetoothDevice.DEVICE_TYPE_LE)
                        || (bluetoothDevice.getType() == BluetoothDevice.DEVICE_TYPE_DUAL));
        }

        return false;
    }

    public boolean isLeMode() {
        // True for the same two modes that connectDevice and startScan route to
        // ConnectionController.
        return (getMode() == 4 || getMode() == 16);
    }
}

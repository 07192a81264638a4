/*
 * Holds one in-memory copy of the active bound device. The constructor and reloadBindingInfo load
 * the active record from HealthDbManager and derive a DeviceType from its model string. They then
 * save a known type under LAST_DEVICE and set the matching connection mode on WearableBleManager.
 * resetBinding clears the active device in the database and reloads, and getBoundAddress reloads
 * on demand whenever its cached address is empty.
 */
package com.dorlebex.hitfitpro.device;

import android.util.Log;

import com.dorlebex.hitfitpro.common.base.HitFitApplication;
import com.dorlebex.hitfitpro.common.db.HealthDbManager;
import com.dorlebex.hitfitpro.common.model.BindingRecord;
import com.dorlebex.hitfitpro.common.util.PreferenceUtils;
import com.dorlebex.hitfitpro.common.util.StringUtils;
import com.dorlebex.hitfitpro.device.model.DeviceType;

/**
 * 对于绑定设备的信息全部封装在这里,这样子,难一层对应起来了
 */
public class BindingInfo {
    private int mode;
    private String bindAddress = "";
    private boolean autoConnect = false;
    private DeviceType deviceType = DeviceType.DEVICE_UNKNOWN;
    private BindingRecord bindingRecord=null;

    private static BindingInfo instance;
    /**
     * The first call builds the instance, and its constructor immediately reads the database and
     * sets WearableBleManager's mode.
     */
    public static BindingInfo getInstance() {
        if (null == instance) {
            instance = new BindingInfo();
        }
        return instance;
    }

    BindingInfo() {
        reloadBindingInfo();
    }

    public void resetBinding() {
        //从数据库中进行清空
        HealthDbManager.getInstance().resetActiveDevice();
        HealthDbManager.getInstance().closeSession();
        reloadBindingInfo();
    }

    public  void reloadBindingInfo() {
        BindingRecord record = HealthDbManager.getInstance().loadActiveDevice();
        // With no active record, only deviceType and bindingRecord are cleared; bindAddress and
        // autoConnect keep their earlier values, which is why resetConnection empties the address
        // separately.
        if (null == record) {
            deviceType  = DeviceType.DEVICE_UNKNOWN;
            bindingRecord=null;

            Log.d("dorlebex1","reloadBindedDeviceInfo: null");
        } else {
            //更新成员变量
            bindAddress = record.getAddress();
            autoConnect = record.isAutoConnect();
            deviceType = parseDeviceType(record.getDeviceModel());
            // LAST_DEVICE is written only for a known type, so an unknown model never overwrites
            // the last saved value.
            if (deviceType != DeviceType.DEVICE_UNKNOWN) {
                com.dorlebex.hitfitpro.common.util.PreferenceUtils.put(com.dorlebex.hitfitpro.common.base.HitFitApplication.getInstance(), "LAST_DEVICE",deviceType.value());
            }
            Log.d("dorlebex1","reloadBindedDeviceInfo: "+record.getDeviceModel());
            // A DEVICE_026P record sets mode 16; a DEVICE_028P record falls to the default of
            // getModeForDevice and sets mode 0.
            WearableBleManager.getInstance().setMode(getModeForDevice(deviceType));
            bindingRecord = record;
        }

    }
    public DeviceType parseDeviceType(String name) {
        DeviceType type = DeviceType.DEVICE_UNKNOWN;
        if (StringUtils.isEmpty(name)) {
            type = DeviceType.DEVICE_UNKNOWN;
        } else {
            //转换为大写
            name = name.toUpperCase();
            // Because the name was upper-cased first, "dw_026p_x" also matches; every other
            // non-empty model becomes DEVICE_028P, so no other type ever comes from this method.
            if (name.contains("DW_026P_")) {
                type = DeviceType.DEVICE_026P;
            } else {
                type = DeviceType.DEVICE_028P;
            }
        }
        return type;

    }


    public String getBoundDeviceName() {
        if (bindingRecord != null) {
            return bindingRecord.getDeviceName();
        } else {
            return "";
        }
    }

    public String getBoundAddress() {
        // Reloads when the cache is empty, and can still return "" when the database holds no
        // active device.
        if (null == bindAddress || bindAddress.equals("")) {
            reloadBindingInfo();
        }
        return bindAddress;
    }

    public void setBoundAddress(String address) {
        bindAddress = address;
    }

    public DeviceType getDeviceType() {
        return deviceType;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getModeForDevice(DeviceType deviceType) {
        // Any type without a case, including DEVICE_028P and DEVICE_UNKNOWN, maps to 0. A null
        // argument would throw NullPointerException at the switch.
        switch (deviceType) {
            case DEVICE_026P:
                return 16;
            case DEVICE_026B:
                return 16;
            case DEVICE_M1:
                return 4;
            case DEVICE_019_PRO:
                return 9;
            case DEVICE_027:
                return 8;
        }
        return 0;

    }
}

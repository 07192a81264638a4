/*
 * A lazily created singleton that stores the bound band as a serialized BoundDevice under
 * KEY_DEVICE_INFO through PreferenceUtils. bind overwrites any earlier entry, unbind puts null,
 * and getBoundDevice reads the entry back.
 */
package com.dorlebex.hitfitpro.bindingdevice;

import android.content.Context;

import com.dorlebex.hitfitpro.bindingdevice.model.BoundDevice;
import com.dorlebex.hitfitpro.common.util.PreferenceUtils;

/**
 * Keeps the bound watch's name and address ("DEVICE_INFO") from binding to unbinding.
 */
public class DeviceBindingManager {
    public static final String KEY_DEVICE_INFO = "DEVICE_INFO";
    private static DeviceBindingManager instance;

    public static synchronized DeviceBindingManager getInstance() {
        if (instance == null) {
            instance = new DeviceBindingManager();
        }
        return instance;
    }

    public void bind(Context context, String name, String address) {
        PreferenceUtils.saveObject(context, KEY_DEVICE_INFO, new BoundDevice(name, address));
    }

    public void unbind(Context context) {
        PreferenceUtils.put(context, KEY_DEVICE_INFO, null);
    }

    public BoundDevice getBoundDevice(Context context) {
        Object device = PreferenceUtils.getObject(context, KEY_DEVICE_INFO);
        // Anything under the key that is not a BoundDevice, null after unbind included, reads as
        // no bound device.
        return device instanceof BoundDevice ? (BoundDevice) device : null;
    }
}

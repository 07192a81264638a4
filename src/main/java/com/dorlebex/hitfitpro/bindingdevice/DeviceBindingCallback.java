package com.dorlebex.hitfitpro.bindingdevice;

/**
 * Told which item of a device grid was picked.
 */
public interface DeviceBindingCallback {
    void onGridCallBack(int position, int viewId, boolean select);
}

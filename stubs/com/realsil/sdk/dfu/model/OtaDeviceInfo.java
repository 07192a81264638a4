/*
 * Stand-in for the Realtek DFU SDK (com.realsil.sdk, vendor AAR not served), as far as the
 * first commit's BluetoothDfuHelper and the dial push reach: what the target told about itself.
 */
package com.realsil.sdk.dfu.model;

public class OtaDeviceInfo {
    private int deviceType;
    private boolean basSupported;
    private int batteryLevel = -1;

    public OtaDeviceInfo(int deviceType) {
        this.deviceType = deviceType;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public boolean isBasSupported() {
        return basSupported;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public void setBatteryLevel(int level) {
        basSupported = level >= 0;
        batteryLevel = level;
    }
}

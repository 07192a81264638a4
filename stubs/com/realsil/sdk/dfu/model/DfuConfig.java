/*
 * Stand-in for the Realtek DFU SDK (com.realsil.sdk, vendor AAR not served), as far as the
 * first commit's BluetoothDfuHelper and the dial push reach: what to send and which checks to make.
 */
package com.realsil.sdk.dfu.model;

public class DfuConfig {
    private String address;
    private String filePath;
    private int fileLocation;
    private String fileSuffix = "bin";
    private int fileIndicator = -1;
    private boolean icCheckEnabled;
    private boolean versionCheckEnabled;
    private boolean batteryCheckEnabled;
    private int batteryLevelThreshold;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getFileLocation() {
        return fileLocation;
    }

    public String getFileSuffix() {
        return fileSuffix;
    }

    public void setFileSuffix(String fileSuffix) {
        this.fileSuffix = fileSuffix;
    }

    public int getFileIndicator() {
        return fileIndicator;
    }

    public boolean isIcCheckEnabled() {
        return icCheckEnabled;
    }

    public boolean isVersionCheckEnabled() {
        return versionCheckEnabled;
    }

    public boolean isBatteryCheckEnabled() {
        return batteryCheckEnabled;
    }

    public void setBatteryCheckEnabled(boolean enabled) {
        batteryCheckEnabled = enabled;
    }

    public int getBatteryLevelThreshold() {
        return batteryLevelThreshold;
    }

    public void setBatteryLevelThreshold(int threshold) {
        batteryLevelThreshold = threshold;
    }

    @Override
    public String toString() {
        return "DfuConfig{address=" + address + ", file=" + filePath + ", suffix=" + fileSuffix
                + ", battery=" + batteryCheckEnabled + "/" + batteryLevelThreshold + "}";
    }
}

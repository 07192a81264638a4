package com.dorlebex.hitfitpro.device.model;

/**
 * Wristband models the app knows. value() is the model code kept in the "LAST_DEVICE" preference.
 */
public enum DeviceType {
    DEVICE_UNKNOWN(""),
    DEVICE_018S("018S"),
    DEVICE_019("019"),
    DEVICE_019_PRO("019PRO"),
    DEVICE_026P("026P"),
    DEVICE_026B("026B"),
    DEVICE_027("027"),
    DEVICE_028("028"),
    DEVICE_028P("028P"),
    DEVICE_G703("G703"),
    DEVICE_M1("M1");

    private final String value;

    DeviceType(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }
}

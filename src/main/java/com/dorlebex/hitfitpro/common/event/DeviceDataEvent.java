package com.dorlebex.hitfitpro.common.event;

/**
 * Carries the fields of one raw device reply.
 */
public class DeviceDataEvent {

    private String[] data;

    public DeviceDataEvent(String[] data) {
        this.data = data;
    }

    public String[] getData() {
        return data;
    }
}

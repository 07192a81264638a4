package com.dorlebex.hitfitpro.common.event;

/**
 * Device state change; "upair" means the band was unpaired.
 */
public class DeviceEvent {

    private String message;

    public DeviceEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}

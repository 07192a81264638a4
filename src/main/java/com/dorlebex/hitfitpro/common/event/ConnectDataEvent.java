package com.dorlebex.hitfitpro.common.event;

/**
 * Posted when a data sync with the band starts.
 */
public class ConnectDataEvent {

    private String message;

    public ConnectDataEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}

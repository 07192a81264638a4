package com.dorlebex.hitfitpro.common.event;

/**
 * Asks for the background service to be restarted.
 */
public class RestartEvent {

    private String message;

    public RestartEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}

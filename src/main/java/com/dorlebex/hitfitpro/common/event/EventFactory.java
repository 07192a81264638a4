package com.dorlebex.hitfitpro.common.event;

/**
 * Message event, e.g. "user info update". create builds the event that is posted.
 */
public class EventFactory {

    private String message;

    protected EventFactory(String message) {
        this.message = message;
    }

    public static EventFactory create(String message) {
        return new EventFactory(message);
    }

    public String getMessage() {
        return message;
    }
}

package com.dorlebex.hitfitpro.common.event;

/**
 * Carries the sedentary reminder time text chosen in its dialog.
 */
public class AlertTimeEvent {

    private String time;

    public AlertTimeEvent(String time) {
        this.time = time;
    }

    public String getTime() {
        return time;
    }
}

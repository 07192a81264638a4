package com.dorlebex.hitfitpro.common.event;

/**
 * Posted when the active-hours settings change, so the home screen reloads its data.
 */
public class ActiveEvent {

    public ActiveEvent() {
    }
}

package com.dorlebex.hitfitpro.common.event;

/**
 * The weather manager posts this name; as a WeatherSyncEvent it reaches the WeatherSyncEvent
 * subscribers, and its message is the code they read.
 */
public class WeatherEvent extends WeatherSyncEvent {

    public WeatherEvent() {
    }

    public void setMessage(String message) {
        setCode(message);
    }
}

package com.dorlebex.hitfitpro.common.event;

/**
 * Weather data was refreshed; code "0" means success.
 */
public class WeatherSyncEvent {

    private String code;

    public WeatherSyncEvent() {
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}

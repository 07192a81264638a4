package com.dorlebex.hitfitpro.main.heartrate;

/**
 * Posted when the band's heart-rate records (GET 14) arrived; carries the reply's fields.
 */
public class HeartSyncEvent {

    private String[] data;

    public HeartSyncEvent(String[] data) {
        this.data = data;
    }

    public String[] getData() {
        return data;
    }
}

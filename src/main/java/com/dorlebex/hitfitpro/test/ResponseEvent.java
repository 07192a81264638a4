package com.dorlebex.hitfitpro.test;

/**
 * Carries every raw reply received from the band.
 */
public class ResponseEvent {

    private String data;

    public ResponseEvent() {
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}

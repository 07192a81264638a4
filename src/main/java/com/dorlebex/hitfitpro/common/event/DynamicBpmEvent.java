package com.dorlebex.hitfitpro.common.event;

/**
 * One live heart-rate reading from the band.
 */
public class DynamicBpmEvent {

    private int bpm;

    public DynamicBpmEvent(int bpm) {
        this.bpm = bpm;
    }

    public int getBpm() {
        return bpm;
    }
}

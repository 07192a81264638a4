package com.dorlebex.hitfitpro.main.sidepage.alarm.model;

/**
 * One row of the ringtone list. ringState is "1" for the selected row and "0" otherwise.
 */
public class RingtoneItem {
    private String ringTitle;
    private String ringState = "0";

    public String getRingTitle() {
        return ringTitle;
    }

    public void setRingTitle(String ringTitle) {
        this.ringTitle = ringTitle;
    }

    public String getRingState() {
        return ringState;
    }

    public void setRingState(String ringState) {
        this.ringState = ringState;
    }
}

package com.dorlebex.hitfitpro.main.sportdatacenter.sporttimeline.model;

/**
 * A value picked on the sport time line chart.
 */
public class SportValueEvent {

    private int value;

    public SportValueEvent(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}

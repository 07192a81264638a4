package com.dorlebex.hitfitpro.common.event;

/**
 * The band's answer to a do-not-disturb setting: 0 failed, 1 succeeded.
 */
public class NoDisturbResultEvent {

    private int result;

    public NoDisturbResultEvent(int result) {
        this.result = result;
    }

    public int getResult() {
        return result;
    }
}

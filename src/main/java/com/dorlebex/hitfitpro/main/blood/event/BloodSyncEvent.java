package com.dorlebex.hitfitpro.main.blood.event;

import com.dorlebex.hitfitpro.common.model.Blood;

/**
 * Result of a blood measurement on the band: type 1 blood pressure finished, 2 blood oxygen
 * finished, 3 a blood pressure reading (carried as the Blood record).
 */
public class BloodSyncEvent {

    private int type;
    private Blood blood;

    public BloodSyncEvent(int type) {
        this.type = type;
    }

    public BloodSyncEvent(int type, Blood blood) {
        this.type = type;
        this.blood = blood;
    }

    public int getType() {
        return type;
    }

    public Blood getBlood() {
        return blood;
    }
}

package com.dorlebex.hitfitpro.common.event;

/**
 * Height (cm) or weight (kg) picked in a dialog, with the unit system shown when it was picked.
 */
public class HeightWeightEvent {

    private float value;
    private boolean imperial;
    private boolean height;

    public HeightWeightEvent(float value, boolean imperial, boolean isHeight) {
        this.value = value;
        this.imperial = imperial;
        this.height = isHeight;
    }

    public float getValue() {
        return value;
    }

    public boolean isImperial() {
        return imperial;
    }

    public boolean isHeight() {
        return height;
    }
}

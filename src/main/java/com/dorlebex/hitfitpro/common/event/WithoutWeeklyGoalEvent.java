package com.dorlebex.hitfitpro.common.event;

/**
 * All weekly goals were removed.
 */
public class WithoutWeeklyGoalEvent {

    public WithoutWeeklyGoalEvent() {
    }
}

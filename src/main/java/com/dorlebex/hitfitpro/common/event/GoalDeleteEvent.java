package com.dorlebex.hitfitpro.common.event;

/**
 * A weekly goal is to be deleted.
 */
public class GoalDeleteEvent {

    private long goalId;

    public GoalDeleteEvent(long goalId) {
        this.goalId = goalId;
    }

    public long getGoalId() {
        return goalId;
    }
}

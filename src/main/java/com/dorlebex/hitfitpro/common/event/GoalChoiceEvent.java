package com.dorlebex.hitfitpro.common.event;

/**
 * A weekly goal was picked in the goals strip.
 */
public class GoalChoiceEvent {

    private long goalId;

    public GoalChoiceEvent(long goalId) {
        this.goalId = goalId;
    }

    public long getGoalId() {
        return goalId;
    }
}

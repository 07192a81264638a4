package com.dorlebex.hitfitpro.common.widget.goalssleeppicker;

/**
 * EventBus event: the daily step goal, and with it maybe the sleep window (minutes of the day),
 * was changed.
 */
public class GoalChangedEvent {

    private final int targetSteps;
    private final int startTime;
    private final int endTime;

    public GoalChangedEvent(int targetSteps) {
        this(targetSteps, -1, -1);
    }

    public GoalChangedEvent(int targetSteps, int startTime, int endTime) {
        this.targetSteps = targetSteps;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public int getTargetSteps() {
        return targetSteps;
    }

    /**
     * Sleep start in minutes of the day, or -1 when the event carries only the step goal.
     */
    public int getStartTime() {
        return startTime;
    }

    public int getEndTime() {
        return endTime;
    }
}

/*
 * Mutable holder for one item in the goal strip; only the selected flag can change after
 * construction.
 */
package com.dorlebex.hitfitpro.main.sportdatacenter.weeklygoal;

/**
 * 周目标横条中的一项：运动类型、目标 id、是否选中
 */
public class GoalItem {
    /**
     * -1 is what the no-argument constructor leaves. WeekSportGoalAdapter sets no icon for it
     * because it is below 0.
     */
    private int sportType = -1;
    private long goalId = -1;
    private boolean selected;

    public GoalItem() {
    }

    public GoalItem(int sportType, long goalId, boolean selected) {
        this.sportType = sportType;
        this.goalId = goalId;
        this.selected = selected;
    }

    public int getSportType() {
        return sportType;
    }

    public long getGoalId() {
        return goalId;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}

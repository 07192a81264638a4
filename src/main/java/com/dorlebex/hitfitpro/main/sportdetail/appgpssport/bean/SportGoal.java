/*
 * Serializable holder for the goal of a session: a sport type code, a free flag, a goal type code
 * and a float target value. Plain fields with getters and setters, and no checks on any value.
 */
package com.dorlebex.hitfitpro.main.sportdetail.appgpssport.bean;

import java.io.Serializable;

public class SportGoal implements Serializable
{
    int sportType;
    boolean free;
    /**
     * An int code. GoalType's DISTANCE, TIME and CALORIE carry 0, 1 and 2, but any int is accepted
     * here.
     */
    int goalType;
    float goalValue;

    public SportGoal() {
    }

    /**
     * Stores all four values as given. The no-arg constructor leaves the numbers at 0 and free at
     * false.
     */
    public SportGoal(int sportType, boolean free, int goalType, float goalValue) {
        this.sportType = sportType;
        this.free = free;
        this.goalType = goalType;
        this.goalValue = goalValue;
    }

    public int getSportType()
    {
        return sportType;
    }

    public void setSportType(int sportType)
    {
        this.sportType = sportType;
    }

    public boolean isFree()
    {
        return free;
    }

    public void setFree(boolean free)
    {
        this.free = free;
    }

    public int getGoalType()
    {
        return goalType;
    }

    public void setGoalType(int goalType)
    {
        this.goalType = goalType;
    }

    public float getGoalValue()
    {
        return goalValue;
    }

    public void setGoalValue(float goalValue)
    {
        this.goalValue = goalValue;
    }
}

/*
 * Snapshot of live session totals. SportTracker's one-second timer refills a single shared
 * instance of it and posts that instance on the event bus each tick.
 */
package com.dorlebex.hitfitpro.main.sportdetail.appgpssport.bean;

public class SportStats
{
    float calorie;
    /**
     * Kilometres, copied from SportTracker's distance.
     */
    float distance;
    /**
     * Whole seconds, counted by SportTracker's timer.
     */
    int sportTime;
    /**
     * Pace of the latest segment only. For bike and hike it is in metres per hour; for walk and
     * run types it is in seconds per kilometre.
     */
    float pace;
    int steps;

    public float getCalorie()
    {
        return calorie;
    }

    public void setCalorie(float calorie)
    {
        this.calorie = calorie;
    }

    public float getDistance()
    {
        return distance;
    }

    public void setDistance(float distance)
    {
        this.distance = distance;
    }

    public int getSportTime()
    {
        return sportTime;
    }

    public void setSportTime(int sportTime)
    {
        this.sportTime = sportTime;
    }

    public float getPace()
    {
        return pace;
    }

    public void setPace(float pace)
    {
        this.pace = pace;
    }

    public int getSteps()
    {
        return steps;
    }

    public void setSteps(int steps)
    {
        this.steps = steps;
    }

}

/*
 * A bean for one interval of a day's steps, with ten fields, each with a getter and a setter, and
 * two constructors besides the empty one. Unlike DailySteps it has no user, device, date or
 * uploadTime fields; the only link outward is the dailyId number, which nothing here checks.
 * toString prints every field.
 */
package com.dorlebex.hitfitpro.common.model;

/**
 * Steps of one interval of a day (table ht_daily_segment); times are minutes of the day.
 */
public class DailyStepsSegment {

    private Long id;
    /**
     * A segment made with the no-argument constructor reads 0 here until setDailyId runs.
     */
    private long dailyId;
    private int stepsCount;
    private float calorieCount;
    private int distanceCount;
    /**
     * Minutes of the day: 480 is 8:00 and 510 is 8:30, so a half-hour segment from 8:00 has
     * startTime 480 and endTime 510; nothing checks that start is below end.
     */
    private int startTime;
    private int endTime;
    /**
     * An int kept apart from the span, so it can differ from endTime minus startTime; no check
     * ties the two.
     */
    private int activeTime;
    private long createTime;
    private long updateTime;

    public DailyStepsSegment() {
    }

    /**
     * Sets all ten fields in declaration order, id first.
     */
    public DailyStepsSegment(Long id, long dailyId, int stepsCount, float calorieCount, int distanceCount, int startTime, int endTime, int activeTime, long createTime, long updateTime) {
        this.id = id;
        this.dailyId = dailyId;
        this.stepsCount = stepsCount;
        this.calorieCount = calorieCount;
        this.distanceCount = distanceCount;
        this.startTime = startTime;
        this.endTime = endTime;
        this.activeTime = activeTime;
        this.createTime = createTime;
        this.updateTime = updateTime;
    }

    /**
     * Leaves id null and createTime and updateTime zero; the seven given values are stored as
     * passed.
     */
    public DailyStepsSegment(long dailyId, int stepsCount, float calorieCount, int distanceCount,
                             int startTime, int endTime, int activeTime) {
        this.dailyId = dailyId;
        this.stepsCount = stepsCount;
        this.calorieCount = calorieCount;
        this.distanceCount = distanceCount;
        this.startTime = startTime;
        this.endTime = endTime;
        this.activeTime = activeTime;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getDailyId() {
        return dailyId;
    }

    public void setDailyId(long dailyId) {
        this.dailyId = dailyId;
    }

    public int getStepsCount() {
        return stepsCount;
    }

    public void setStepsCount(int stepsCount) {
        this.stepsCount = stepsCount;
    }

    public float getCalorieCount() {
        return calorieCount;
    }

    public void setCalorieCount(float calorieCount) {
        this.calorieCount = calorieCount;
    }

    public int getDistanceCount() {
        return distanceCount;
    }

    public void setDistanceCount(int distanceCount) {
        this.distanceCount = distanceCount;
    }

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public int getActiveTime() {
        return activeTime;
    }

    public void setActiveTime(int activeTime) {
        this.activeTime = activeTime;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * Every field prints unquoted, so a null id shows as the bare word null.
     */
    @Override
    public String toString() {
        return "DailyStepsSegment{" +
                "id=" + id +
                ", dailyId=" + dailyId +
                ", stepsCount=" + stepsCount +
                ", calorieCount=" + calorieCount +
                ", distanceCount=" + distanceCount +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", activeTime=" + activeTime +
                ", createTime=" + createTime +
                ", updateTime=" + updateTime +
                '}';
    }
}

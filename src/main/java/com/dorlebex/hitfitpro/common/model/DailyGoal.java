/*
 * A serializable bean for one goal row with fourteen fields, each with a getter and a setter. The
 * full constructor sets every field, including the id and the three times; the shorter one sets
 * the ten goal fields and leaves goalId null and the times zero. Nothing here checks goalType
 * against the other fields, so a goal keeps whatever dayOfWeek and sportType it is given. toString
 * prints every field.
 */
package com.dorlebex.hitfitpro.common.model;

import java.io.Serializable;

/**
 * A goal (table ht_goal): goal type 1 is the daily step and sleep goal, type 2 a weekly goal for one
 * sport type on the weekdays of the dayOfWeek bitmask. Sport type -1 marks an empty weekly goal set.
 */
public class DailyGoal implements Serializable {

    /**
     * Fixed at 1L so serialized goals stay readable after compatible class changes.
     */
    static final long serialVersionUID = 1L;

    /**
     * Boxed, so it is null until the full constructor or setGoalId gives it a value.
     */
    private Long goalId;
    private String userId;
    private String deviceId;
    private int goalType;
    private int dayStep;
    /**
     * dayStartSleep and dayEndSleep are two separate ints with no check that the start comes
     * before the end.
     */
    private int dayStartSleep;
    private int dayEndSleep;
    /**
     * Held as a plain int with no range check, so any bits set by the caller are kept as given.
     */
    private int dayOfWeek;
    private int sportType;
    /**
     * Stored as a float, unlike the int step and sleep fields, so fractional amounts survive; unit
     * is a separate int with no check.
     */
    private float value;
    private int unit;
    private long createTime;
    private long updateTime;
    /**
     * The three times are primitive longs, so an unset time reads 0, not null.
     */
    private long uploadTime;

    public DailyGoal() {
    }

    /**
     * Assigns all fourteen fields in declaration order, goalId first.
     */
    public DailyGoal(Long goalId, String userId, String deviceId, int goalType, int dayStep, int dayStartSleep, int dayEndSleep, int dayOfWeek, int sportType, float value, int unit, long createTime, long updateTime, long uploadTime) {
        this.goalId = goalId;
        this.userId = userId;
        this.deviceId = deviceId;
        this.goalType = goalType;
        this.dayStep = dayStep;
        this.dayStartSleep = dayStartSleep;
        this.dayEndSleep = dayEndSleep;
        this.dayOfWeek = dayOfWeek;
        this.sportType = sportType;
        this.value = value;
        this.unit = unit;
        this.createTime = createTime;
        this.updateTime = updateTime;
        this.uploadTime = uploadTime;
    }

    /**
     * Sets the ten goal fields and skips goalId and the three times, which stay null and zero
     * until their setters run.
     */
    public DailyGoal(String userId, String deviceId, int goalType, int dayStep, int dayStartSleep,
                     int dayEndSleep, int dayOfWeek, int sportType, float value, int unit) {
        this.userId = userId;
        this.deviceId = deviceId;
        this.goalType = goalType;
        this.dayStep = dayStep;
        this.dayStartSleep = dayStartSleep;
        this.dayEndSleep = dayEndSleep;
        this.dayOfWeek = dayOfWeek;
        this.sportType = sportType;
        this.value = value;
        this.unit = unit;
    }

    public Long getGoalId() {
        return goalId;
    }

    public void setGoalId(Long goalId) {
        this.goalId = goalId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public int getGoalType() {
        return goalType;
    }

    public void setGoalType(int goalType) {
        this.goalType = goalType;
    }

    public int getDayStep() {
        return dayStep;
    }

    public void setDayStep(int dayStep) {
        this.dayStep = dayStep;
    }

    public int getDayStartSleep() {
        return dayStartSleep;
    }

    public void setDayStartSleep(int dayStartSleep) {
        this.dayStartSleep = dayStartSleep;
    }

    public int getDayEndSleep() {
        return dayEndSleep;
    }

    public void setDayEndSleep(int dayEndSleep) {
        this.dayEndSleep = dayEndSleep;
    }

    public int getDayOfWeek() {
        return dayOfWeek;
    }

    public void setDayOfWeek(int dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
    }

    public int getSportType() {
        return sportType;
    }

    public void setSportType(int sportType) {
        this.sportType = sportType;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }

    public int getUnit() {
        return unit;
    }

    public void setUnit(int unit) {
        this.unit = unit;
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

    public long getUploadTime() {
        return uploadTime;
    }

    public void setUploadTime(long uploadTime) {
        this.uploadTime = uploadTime;
    }

    /**
     * userId and deviceId are quoted, so a null prints as 'null'; the numeric fields print bare.
     */
    @Override
    public String toString() {
        return "DailyGoal{" +
                "goalId=" + goalId +
                ", userId='" + userId + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", goalType=" + goalType +
                ", dayStep=" + dayStep +
                ", dayStartSleep=" + dayStartSleep +
                ", dayEndSleep=" + dayEndSleep +
                ", dayOfWeek=" + dayOfWeek +
                ", sportType=" + sportType +
                ", value=" + value +
                ", unit=" + unit +
                ", createTime=" + createTime +
                ", updateTime=" + updateTime +
                ", uploadTime=" + uploadTime +
                '}';
    }
}

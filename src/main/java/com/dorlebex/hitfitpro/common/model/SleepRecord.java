/*
 * Holds one sleep session for a user and device as a serializable mutable bean. It stores start
 * and end values, a total, the split into deep, light and awake parts, and the day the session
 * belongs to. The day is stored twice, as a date string and as separate year, month and day ints.
 * Nothing here keeps those two in step or recomputes totalTime from its parts or from start and
 * end. One constructor builds a new record, leaving sleepId null and the three timestamps at 0;
 * the other rebuilds a stored record with every field.
 */
package com.dorlebex.hitfitpro.common.model;

import java.io.Serializable;

public class SleepRecord implements Serializable {
    /**
     * Version stamp for Java serialization; changing it breaks reading previously serialized
     * SleepRecord objects.
     */
    static final long serialVersionUID = 1L;

    /**
     * Boxed, so an unsaved record reads back as null; only the sixteen-argument constructor and
     * setSleepId assign it.
     */
    private Long sleepId;
    private String userId;
    private String deviceId;
    private int startTime;
    private int endTime;
    /**
     * Stored exactly as given. For example, a record built with deep 120, light 200 and awake 10
     * keeps whatever totalTime the caller passed, not 330.
     */
    private int totalTime;
    private int deepSleepTime;
    private int lightSleepTime;
    private int awakeSleepTime;

    private String date;
    private int year;
    private int month;
    private int day;
    private long createTime;
    private long updateTime;
    private long uploadTime;

    /**
     * Leaves sleepId null and createTime, updateTime and uploadTime at 0. The six int parameters
     * from startTime to awakeSleepTime sit side by side, so swapping two of them compiles and
     * silently stores wrong values.
     */
    public SleepRecord(String userId, String deviceId, int startTime, int endTime, int totalTime,
                       int deepSleepTime, int lightSleepTime, int awakeSleepTime, String date,
                       int year, int month, int day) {
        this.userId = userId;
        this.deviceId = deviceId;
        this.startTime = startTime;
        this.endTime = endTime;
        this.totalTime = totalTime;
        this.deepSleepTime = deepSleepTime;
        this.lightSleepTime = lightSleepTime;
        this.awakeSleepTime = awakeSleepTime;
        this.date = date;
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public SleepRecord() {

    }

    /**
     * Sets every field, including sleepId and the three timestamps.
     */
    public SleepRecord(Long sleepId, String userId, String deviceId, int startTime, int endTime, int totalTime,
                       int deepSleepTime, int lightSleepTime, int awakeSleepTime, String date,
                       int year, int month, int day, long createTime, long updateTime, long uploadTime) {
        this.sleepId = sleepId;
        this.userId = userId;
        this.deviceId = deviceId;
        this.startTime = startTime;
        this.endTime = endTime;
        this.totalTime = totalTime;
        this.deepSleepTime = deepSleepTime;
        this.lightSleepTime = lightSleepTime;
        this.awakeSleepTime = awakeSleepTime;
        this.date = date;
        this.year = year;
        this.month = month;
        this.day = day;
        this.createTime = createTime;
        this.updateTime = updateTime;
        this.uploadTime = uploadTime;
    }

    public Long getSleepId() {
        return sleepId;
    }

    public String getUserId() {
        return userId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public int getStartTime() {
        return startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public int getTotalTime() {
        return totalTime;
    }

    public int getDeepSleepTime() {
        return deepSleepTime;
    }

    public int getLightSleepTime() {
        return lightSleepTime;
    }

    public int getAwakeSleepTime() {
        return awakeSleepTime;
    }

    public String getDate() {
        return date;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public long getUploadTime() {
        return uploadTime;
    }

    public void setSleepId(Long sleepId) {
        this.sleepId = sleepId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public void setTotalTime(int totalTime) {
        this.totalTime = totalTime;
    }

    public void setDeepSleepTime(int deepSleepTime) {
        this.deepSleepTime = deepSleepTime;
    }

    public void setLightSleepTime(int lightSleepTime) {
        this.lightSleepTime = lightSleepTime;
    }

    public void setAwakeSleepTime(int awakeSleepTime) {
        this.awakeSleepTime = awakeSleepTime;
    }

    /**
     * Changing date here leaves year, month and day as they were, and setYear, setMonth and setDay
     * do not touch date. The caller must keep both forms of the day consistent.
     */
    public void setDate(String date) {
        this.date = date;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setUploadTime(long uploadTime) {
        this.uploadTime = uploadTime;
    }
}

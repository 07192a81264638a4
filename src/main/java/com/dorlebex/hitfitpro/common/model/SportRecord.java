/*
 * Carries the totals of one sport session between storage, device sync and serialized hand-offs,
 * and only stores values, with no calculation or validation. The day is kept twice, once as the
 * year, month and day numbers and once as the date string. Nothing here keeps the two in step, so
 * code that sets one must set the other. The full constructor fills the id and the create, update
 * and upload stamps when a row is loaded, and the shorter constructor builds a fresh session.
 */
package com.dorlebex.hitfitpro.common.model;

import java.io.Serializable;

/**
 * One sport session (table ht_sport), from the band or from the phone (device id "PHONE").
 * Start and end are in seconds, the distance in metres, the sport time in seconds.
 */
public class SportRecord implements Serializable {

    /**
     * Fixed, so a serialized SportRecord still reads back after compatible field changes. Changing
     * the value makes earlier serialized instances fail to load with an InvalidClassException.
     */
    static final long serialVersionUID = 1L;

    /**
     * A boxed Long, so an unsaved session can be recognised by null. The seventeen-argument
     * constructor leaves it null.
     */
    private Long id;
    private String userId;
    private String deviceId;
    private int totalSteps;
    private float totalCalorie;
    private float totalDistance;
    private float totalAltitude;
    /**
     * A float with no unit fixed here. Segments carry their own pace for each sample, and nothing
     * in this class derives this average from them.
     */
    private float avgPace;
    private int avgHeartRate;
    private int maxHeartRate;
    /**
     * An int count of seconds, while the start and end stamps are long. An int holds about 68
     * years of seconds, so one session's duration fits easily.
     */
    private int sportTime;
    /**
     * Start and end use the same seconds base, so endTime minus startTime gives the span. For
     * example, 1000 and 1600 give 600 seconds.
     */
    private long startTime;
    private long endTime;
    /**
     * No range check is made on year, month or day.
     */
    private int year;
    private int month;
    private int day;
    private String date;
    private int sportType;
    private long createTime;
    private long updateTime;
    /**
     * Stays 0 until set. The shorter constructor never touches it, and it leaves the create and
     * update stamps at 0 too.
     */
    private long uploadTime;

    public SportRecord() {
    }

    /**
     * Restores every column, including the id and the three bookkeeping stamps.
     */
    public SportRecord(Long id, String userId, String deviceId, int totalSteps, float totalCalorie, float totalDistance, float totalAltitude, float avgPace, int avgHeartRate, int maxHeartRate, int sportTime, long startTime, long endTime, int year, int month, int day, String date, int sportType, long createTime, long updateTime, long uploadTime) {
        this.id = id;
        this.userId = userId;
        this.deviceId = deviceId;
        this.totalSteps = totalSteps;
        this.totalCalorie = totalCalorie;
        this.totalDistance = totalDistance;
        this.totalAltitude = totalAltitude;
        this.avgPace = avgPace;
        this.avgHeartRate = avgHeartRate;
        this.maxHeartRate = maxHeartRate;
        this.sportTime = sportTime;
        this.startTime = startTime;
        this.endTime = endTime;
        this.year = year;
        this.month = month;
        this.day = day;
        this.date = date;
        this.sportType = sportType;
        this.createTime = createTime;
        this.updateTime = updateTime;
        this.uploadTime = uploadTime;
    }

    /**
     * Builds a new session before it is stored. The id stays null, and createTime, updateTime and
     * uploadTime stay 0 until later setters fill them.
     */
    public SportRecord(String userId, String deviceId, int totalSteps, float totalCalorie,
                       float totalDistance, float totalAltitude, float avgPace, int avgHeartRate,
                       int maxHeartRate, int sportTime, long startTime, long endTime, int year,
                       int month, int day, String date, int sportType) {
        this.userId = userId;
        this.deviceId = deviceId;
        this.totalSteps = totalSteps;
        this.totalCalorie = totalCalorie;
        this.totalDistance = totalDistance;
        this.totalAltitude = totalAltitude;
        this.avgPace = avgPace;
        this.avgHeartRate = avgHeartRate;
        this.maxHeartRate = maxHeartRate;
        this.sportTime = sportTime;
        this.startTime = startTime;
        this.endTime = endTime;
        this.year = year;
        this.month = month;
        this.day = day;
        this.date = date;
        this.sportType = sportType;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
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

    public int getTotalSteps() {
        return totalSteps;
    }

    public void setTotalSteps(int totalSteps) {
        this.totalSteps = totalSteps;
    }

    public float getTotalCalorie() {
        return totalCalorie;
    }

    public void setTotalCalorie(float totalCalorie) {
        this.totalCalorie = totalCalorie;
    }

    public float getTotalDistance() {
        return totalDistance;
    }

    public void setTotalDistance(float totalDistance) {
        this.totalDistance = totalDistance;
    }

    public float getTotalAltitude() {
        return totalAltitude;
    }

    public void setTotalAltitude(float totalAltitude) {
        this.totalAltitude = totalAltitude;
    }

    public float getAvgPace() {
        return avgPace;
    }

    public void setAvgPace(float avgPace) {
        this.avgPace = avgPace;
    }

    public int getAvgHeartRate() {
        return avgHeartRate;
    }

    public void setAvgHeartRate(int avgHeartRate) {
        this.avgHeartRate = avgHeartRate;
    }

    public int getMaxHeartRate() {
        return maxHeartRate;
    }

    public void setMaxHeartRate(int maxHeartRate) {
        this.maxHeartRate = maxHeartRate;
    }

    public int getSportTime() {
        return sportTime;
    }

    public void setSportTime(int sportTime) {
        this.sportTime = sportTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getSportType() {
        return sportType;
    }

    public void setSportType(int sportType) {
        this.sportType = sportType;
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
     * Lists all twenty-one fields in declaration order. A new field shows up here only if it is
     * added by hand.
     */
    @Override
    public String toString() {
        return "SportRecord{" +
                "id=" + id +
                ", userId='" + userId + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", totalSteps=" + totalSteps +
                ", totalCalorie=" + totalCalorie +
                ", totalDistance=" + totalDistance +
                ", totalAltitude=" + totalAltitude +
                ", avgPace=" + avgPace +
                ", avgHeartRate=" + avgHeartRate +
                ", maxHeartRate=" + maxHeartRate +
                ", sportTime=" + sportTime +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", year=" + year +
                ", month=" + month +
                ", day=" + day +
                ", date='" + date + '\'' +
                ", sportType=" + sportType +
                ", createTime=" + createTime +
                ", updateTime=" + updateTime +
                ", uploadTime=" + uploadTime +
                '}';
    }
}

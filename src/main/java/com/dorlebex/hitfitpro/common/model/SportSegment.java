/*
 * Stores one time sample of a sport session, linked to its SportRecord through sportId, with the
 * step, calorie, distance, pace, heart rate, altitude and position readings at that moment.
 * Besides the plain getters it offers alias getters that return stored fields unchanged under
 * other names. A caller asking for a timestamp, speed or cadence therefore gets time, pace and
 * steps. Nothing here converts units or checks ranges.
 */
package com.dorlebex.hitfitpro.common.model;

import java.io.Serializable;

/**
 * One sample of a sport session (table ht_sport_segment); the time is in seconds.
 */
public class SportSegment implements Serializable {

    /**
     * Fixed, so serialized samples stay readable across compatible changes.
     */
    static final long serialVersionUID = 1L;

    private Long id;
    /**
     * Boxed, so a sample can exist before its session has an id. The ten-argument constructor
     * stores whatever it is given, null included.
     */
    private Long sportId;
    private long time;
    private int steps;
    private float calorie;
    private float distance;
    private float pace;
    private int heartRate;
    private float altitude;
    /**
     * Latitude and longitude are floats. The float spacing near 100 degrees is about 0.0000076
     * degrees, under a metre. Near 150 degrees it is about 0.000015 degrees, under two metres.
     */
    private float latitude;
    private float longitude;
    private long createTime;
    private long updateTime;

    public SportSegment() {
    }

    public SportSegment(Long id, Long sportId, long time, int steps, float calorie, float distance, float pace, int heartRate, float altitude, float latitude, float longitude, long createTime, long updateTime) {
        this.id = id;
        this.sportId = sportId;
        this.time = time;
        this.steps = steps;
        this.calorie = calorie;
        this.distance = distance;
        this.pace = pace;
        this.heartRate = heartRate;
        this.altitude = altitude;
        this.latitude = latitude;
        this.longitude = longitude;
        this.createTime = createTime;
        this.updateTime = updateTime;
    }

    /**
     * Creates a sample before it is stored. The id stays null and both stamps stay 0.
     */
    public SportSegment(Long sportId, long time, int steps, float calorie, float distance, float pace,
                        int heartRate, float altitude, float latitude, float longitude) {
        this.sportId = sportId;
        this.time = time;
        this.steps = steps;
        this.calorie = calorie;
        this.distance = distance;
        this.pace = pace;
        this.heartRate = heartRate;
        this.altitude = altitude;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getSportId() {
        return sportId;
    }

    public void setSportId(Long sportId) {
        this.sportId = sportId;
    }

    /**
     * Reads the time field. Under JavaBeans naming, this getter and setTime describe two different
     * properties: startTime is read-only and time is write-only.
     */
    public long getStartTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getSteps() {
        return steps;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }

    public float getCalorie() {
        return calorie;
    }

    public void setCalorie(float calorie) {
        this.calorie = calorie;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public float getPace() {
        return pace;
    }

    public void setPace(float pace) {
        this.pace = pace;
    }

    public int getHeartRate() {
        return heartRate;
    }

    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }

    public float getAltitude() {
        return altitude;
    }

    public void setAltitude(float altitude) {
        this.altitude = altitude;
    }

    public float getLatitude() {
        return latitude;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public float getLongitude() {
        return longitude;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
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
     * The sample time in seconds, the same value as getStartTime.
     */
    public long getTimestamp() {
        return time;
    }

    /**
     * The speed of the sample, stored as its pace.
     */
    public float getSpeed() {
        return pace;
    }

    /**
     * The step frequency of the sample: its step count.
     */
    public int getCadence() {
        return steps;
    }

    @Override
    public String toString() {
        // Shows the raw field names, so the sample time appears as time, not as startTime or
        // timestamp.
        return "SportSegment{" +
                "id=" + id +
                ", sportId=" + sportId +
                ", time=" + time +
                ", steps=" + steps +
                ", calorie=" + calorie +
                ", distance=" + distance +
                ", pace=" + pace +
                ", heartRate=" + heartRate +
                ", altitude=" + altitude +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", createTime=" + createTime +
                ", updateTime=" + updateTime +
                '}';
    }
}

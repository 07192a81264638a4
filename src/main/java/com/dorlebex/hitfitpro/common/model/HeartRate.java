/*
 * Holds one heart-rate reading for a user and device as a serializable mutable bean. It stores a
 * single heartRate value with an hrArray string, a seconds count, a date string and a flag marking
 * dynamic readings. One constructor builds a new reading and leaves heartRateId null and the three
 * timestamps at 0. The other rebuilds a stored reading with every field set. The dynamic flag has
 * two accessor pairs over the same field, and toString prints every field for logging.
 */
package com.dorlebex.hitfitpro.common.model;

import java.io.Serializable;

public class HeartRate implements Serializable {

    /**
     * Version stamp for Java serialization; changing it makes earlier serialized HeartRate objects
     * unreadable.
     */
    static final long serialVersionUID = 1L;

    private Long heartRateId;
    private String userId;
    private String deviceId;
    /**
     * isDynamic()/setDynamic and getIsDynamic()/setIsDynamic both read and write this one field,
     * so a value set through either pair shows through the other.
     */
    private boolean isDynamic; //是否动态心率
    private String date;//何时检测
    private int secondsOfTime;
    private int heartRate;
    /**
     * Kept as an opaque string; this class neither parses it nor checks it against heartRate.
     */
    private String hrArray;
    private long createTime;
    private long updateTime;
    private long uploadTime;

    /**
     * Leaves heartRateId null and createTime, updateTime and uploadTime at 0; callers that need
     * the timestamps must set them afterwards.
     */
    public HeartRate(String userId, String deviceId, boolean isDynamic, String date,
                     int secondsOfTime, int heartRate, String hrArray) {
        this.userId = userId;
        this.deviceId = deviceId;
        this.isDynamic = isDynamic;
        this.date = date;
        this.secondsOfTime = secondsOfTime;
        this.heartRate = heartRate;
        this.hrArray = hrArray;
    }

    public HeartRate() {

    }

    /**
     * Sets every field, including the id and all three timestamps.
     */
    public HeartRate(Long heartRateId, String userId, String deviceId, boolean isDynamic, String date,
                     int secondsOfTime, int heartRate, String hrArray, long createTime,
                     long updateTime, long uploadTime) {
        this.heartRateId =heartRateId;
        this.userId = userId;
        this.deviceId = deviceId;
        this.isDynamic = isDynamic;
        this.date = date;
        this.secondsOfTime = secondsOfTime;
        this.heartRate = heartRate;
        this.hrArray = hrArray;
        this.createTime = createTime;
        this.updateTime = updateTime;
        this.uploadTime = uploadTime;
    }

    public Long getHeartRateId() {
        return heartRateId;
    }

    public String getUserId() {
        return userId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public boolean isDynamic() {
        return isDynamic;
    }

    public String getDate() {
        return date;
    }

    public int getSecondsOfTime() {
        return secondsOfTime;
    }

    public int getHeartRate() {
        return heartRate;
    }

    public String getHrArray() {
        return hrArray;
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

    public void setHeartRateId(Long heartRateId) {
        this.heartRateId = heartRateId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDynamic(boolean dynamic) {
        isDynamic = dynamic;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setSecondsOfTime(int secondsOfTime) {
        this.secondsOfTime = secondsOfTime;
    }

    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }

    public void setHrArray(String hrArray) {
        this.hrArray = hrArray;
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

    /**
     * Second accessor pair for the same flag as isDynamic() and setDynamic above.
     */
    public boolean getIsDynamic() { return this.isDynamic; }

    public void setIsDynamic(boolean dynamic) { this.isDynamic = dynamic; }

    /**
     * Wraps string fields in single quotes and prints null for unset references, so a newly built
     * reading shows heartRateId=null and its timestamps as 0.
     */
    @Override
    public String toString() {
        return "HeartRate{" +
                "heartRateId=" + heartRateId +
                ", userId='" + userId + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", isDynamic=" + isDynamic +
                ", date='" + date + '\'' +
                ", secondsOfTime=" + secondsOfTime +
                ", heartRate=" + heartRate +
                ", hrArray='" + hrArray + '\'' +
                ", createTime=" + createTime +
                ", updateTime=" + updateTime +
                ", uploadTime=" + uploadTime +
                '}';
    }
}

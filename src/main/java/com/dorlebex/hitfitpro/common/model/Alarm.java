/*
 * Holds one alarm or reminder record as a plain mutable bean that Java serialization can carry.
 * The three constructors each fill a different set of fields. Any field a constructor skips keeps
 * its Java default: null for alarmId, reminderTime and deviceId, and 0 for time or alarmType
 * depending on the constructor. Getters and setters read and write the fields directly with no
 * checks, so the object holds whatever values it was given.
 */
package com.dorlebex.hitfitpro.common.model;

import java.io.Serializable;

public class Alarm implements Serializable {

    /**
     * Fixed version stamp for Java serialization; changing it makes previously serialized Alarm
     * objects fail to deserialize with an InvalidClassException. Being package-private,
     * same-package code can read it directly as well as through getSerialVersionUID.
     */
    static final long serialVersionUID = 42L;

    /**
     * Boxed Long, so an alarm not yet given an id reads back as null rather than 0. Only the
     * fourteen-argument constructor and setAlarmId assign it.
     */
    private Long alarmId;
    private String userId;
    private String name;
    /**
     * Plain int, so an alarm built with the reminder-time constructor reports 0 here because that
     * constructor never assigns it.
     */
    private int time;
    private boolean status;
    private String repeat;
    private String message;
    private String ringTitle;
    private long createTime;
    private long updateTime;
    private long uploadTime;
    /**
     * Boxed, unlike time, so it stays null when the first constructor is used.
     */
    private Long reminderTime;//提醒时间
    private String deviceId;
    private int alarmType;

    /**
     * Sets the ten fields listed and leaves alarmId, reminderTime and deviceId null and alarmType
     * at 0.
     */
    public Alarm(String userId, String name, int time, boolean status, String repeat, String message, String ringTitle,
                 long createTime, long updateTime, long uploadTime) {
        this.userId = userId;
        this.name = name;
        this.time = time;
        this.status = status;
        this.repeat = repeat;
        this.message = message;
        this.ringTitle = ringTitle;
        this.createTime = createTime;
        this.updateTime = updateTime;
        this.uploadTime = uploadTime;
    }

    /**
     * Leaves every field at its default: null references, 0 numbers and false status.
     */
    public Alarm() {

    }

    public Alarm(Long alarmId, String userId, String name, int time, boolean status, String repeat,
                 String message, String ringTitle, long createTime, long updateTime, long uploadTime,
                 Long reminderTime, String deviceId, int alarmType) {
        this.alarmId = alarmId;
        this.userId = userId;
        this.name = name;
        this.time = time;
        this.status = status;
        this.repeat = repeat;
        this.message = message;
        this.ringTitle = ringTitle;
        this.createTime = createTime;
        this.updateTime = updateTime;
        this.uploadTime = uploadTime;
        this.reminderTime = reminderTime;
        this.deviceId = deviceId;
        this.alarmType = alarmType;
    }

    /**
     * Takes reminderTime instead of time, so time stays 0 and alarmId stays null. userId, deviceId
     * and name are three adjacent String parameters, so passing them in another order still
     * compiles and stores each value in the wrong field.
     */
    public Alarm(String userId, String deviceId, String name, Long reminderTime, int alarmType, boolean status, String repeat,
                 String message, String ringTitle, long createTime, long updateTime, long uploadTime) {
        this.userId = userId;
        this.deviceId = deviceId;
        this.name = name;
        this.reminderTime = reminderTime;
        this.alarmType = alarmType;
        this.status = status;
        this.repeat = repeat;
        this.message = message;
        this.ringTitle = ringTitle;
        this.createTime = createTime;
        this.updateTime = updateTime;
        this.uploadTime = uploadTime;
    }


    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public String getRingTitle() {
        return ringTitle;
    }

    public void setRingTitle(String ringTitle) {
        this.ringTitle = ringTitle;
    }

    public void setAlarmId(Long alarmId) {
        this.alarmId = alarmId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public void setRepeat(String repeat) {
        this.repeat = repeat;
    }

    public void setMessage(String message) {
        this.message = message;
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

    public Long getAlarmId() {
        return alarmId;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    /**
     * isStatus and getStatus below both return this same field.
     */
    public boolean isStatus() {
        return status;
    }

    public String getRepeat() {
        return repeat;
    }

    public String getMessage() {
        return message;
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

    public boolean getStatus() {
        return this.status;
    }

    public Long getReminderTime() {
        return this.reminderTime;
    }

    public void setReminderTime(Long reminderTime) {
        this.reminderTime = reminderTime;
    }

    public String getDeviceId() {
        return this.deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public int getAlarmType() {
        return this.alarmType;
    }

    public void setAlarmType(int alarmType) {
        this.alarmType = alarmType;
    }

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }
}

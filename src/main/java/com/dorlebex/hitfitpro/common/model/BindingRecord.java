/*
 * A plain bean for one band binding: twelve fields, each with a getter and a setter, plus two
 * derived readers. The id and autoConnect fields are boxed and may be null, and isAutoConnect
 * folds a null into false; getAddress simply returns deviceId, so both names read one value.
 * toString prints all twelve fields.
 */
package com.dorlebex.hitfitpro.common.model;

import java.io.Serializable;

/**
 * A band bound to a user (table ht_device). The device id is the band's Bluetooth address.
 */
public class BindingRecord implements Serializable {

    /**
     * Fixed at 1L so serialized copies stay readable after changes that Java serialization counts
     * as compatible, such as adding a field.
     */
    static final long serialVersionUID = 1L;

    private String deviceId;
    private String userId;
    private String deviceName;
    private String deviceModel;
    private String firmwareVersion;
    private boolean active;
    /**
     * Boxed, so it is null on a record built with the no-argument constructor until setId is
     * called.
     */
    private Long id;
    /**
     * Boxed and possibly null; read it through isAutoConnect to avoid unboxing a null.
     */
    private Boolean autoConnect;
    private String hardwareVersion;
    private long createTime;
    private long updateTime;
    private long uploadTime;

    /**
     * Leaves every object field null, active false and the three times zero.
     */
    public BindingRecord() {
    }

    /**
     * Assigns each argument to the field of the same name; deviceId comes first and id seventh,
     * and since several neighbouring arguments are Strings, swapping two of them still compiles
     * but stores each in the wrong field.
     */
    public BindingRecord(String deviceId, String userId, String deviceName, String deviceModel, String firmwareVersion, boolean active, Long id, Boolean autoConnect, String hardwareVersion, long createTime, long updateTime, long uploadTime) {
        this.deviceId = deviceId;
        this.userId = userId;
        this.deviceName = deviceName;
        this.deviceModel = deviceModel;
        this.firmwareVersion = firmwareVersion;
        this.active = active;
        this.id = id;
        this.autoConnect = autoConnect;
        this.hardwareVersion = hardwareVersion;
        this.createTime = createTime;
        this.updateTime = updateTime;
        this.uploadTime = uploadTime;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Returns the raw Boolean, which may be null; assigning it to a boolean unboxes it and throws
     * NullPointerException when null.
     */
    public Boolean getAutoConnect() {
        return autoConnect;
    }

    public void setAutoConnect(Boolean autoConnect) {
        this.autoConnect = autoConnect;
    }

    public String getHardwareVersion() {
        return hardwareVersion;
    }

    public void setHardwareVersion(String hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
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
     * The Bluetooth address, which is the device id.
     */
    public String getAddress() {
        return deviceId;
    }

    /**
     * Null or FALSE gives false and only TRUE gives true, so an unset flag counts as off.
     */
    public boolean isAutoConnect() {
        return autoConnect != null && autoConnect;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes, so a null shows as 'null' in quotes while
        // the boxed id and autoConnect show null bare.
        return "BindingRecord{" +
                "deviceId='" + deviceId + '\'' +
                ", userId='" + userId + '\'' +
                ", deviceName='" + deviceName + '\'' +
                ", deviceModel='" + deviceModel + '\'' +
                ", firmwareVersion='" + firmwareVersion + '\'' +
                ", active=" + active +
                ", id=" + id +
                ", autoConnect=" + autoConnect +
                ", hardwareVersion='" + hardwareVersion + '\'' +
                ", createTime=" + createTime +
                ", updateTime=" + updateTime +
                ", uploadTime=" + uploadTime +
                '}';
    }
}

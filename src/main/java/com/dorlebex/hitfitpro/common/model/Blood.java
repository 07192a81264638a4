/*
 * Carries one blood measurement for a user and device as a mutable bean. It holds a numeric type
 * code, the reading as a String, the time of the test as a String date, and three long timestamps.
 * The constructors differ in whether they take the id and the date, and whatever they skip stays
 * null. toString joins every field into one line for logging.
 */
package com.dorlebex.hitfitpro.common.model;

public class Blood {
    /**
     * Boxed, so a record not yet given an id reads back as null; only the last constructor and
     * setBloodId assign it.
     */
    private Long bloodId;//血液检测数据id
    private String userId;//用户ID
    private String deviceId;
    private int bloodType;//血液检测数据类型
    /**
     * Kept as text, so this class checks no numeric range or format.
     */
    private String value;//血液检测数据值
    private long createTime;
    private long updateTime;
    private long uploadTime;
    private String date;//何时检测

    public Long getBloodId() {
        return bloodId;
    }

    public void setBloodId(Long bloodId) {
        this.bloodId = bloodId;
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

    public int getBloodType() {
        return bloodType;
    }

    public void setBloodType(int bloodType) {
        this.bloodType = bloodType;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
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

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * Leaves bloodId and date null.
     */
    public Blood(String userId, String deviceId, int bloodType, String value, long createTime, long updateTime, long uploadTime) {
        this.userId = userId;
        this.deviceId = deviceId;
        this.bloodType = bloodType;
        this.value = value;
        this.createTime = createTime;
        this.updateTime = updateTime;
        this.uploadTime = uploadTime;
    }

    /**
     * Here date comes right after value, and both are Strings, so swapping them compiles and
     * stores each in the wrong field. In the id-taking constructor below, date comes last instead.
     */
    public Blood(String userId, String deviceId, int bloodType, String value,String date, long createTime, long updateTime, long uploadTime) {
        this.userId = userId;
        this.deviceId = deviceId;
        this.bloodType = bloodType;
        this.value = value;
        this.createTime = createTime;
        this.updateTime = updateTime;
        this.uploadTime = uploadTime;
        this.date = date;
    }

    /**
     * Only constructor that sets bloodId; date follows the three timestamps here.
     */
    public Blood(Long bloodId, String userId, String deviceId, int bloodType, String value, long createTime, long updateTime, long uploadTime,String date) {
        this.bloodId = bloodId;
        this.userId = userId;
        this.deviceId = deviceId;
        this.bloodType = bloodType;
        this.value = value;
        this.createTime = createTime;
        this.updateTime = updateTime;
        this.uploadTime = uploadTime;
        this.date = date;
    }

    public Blood() {
    }

    /**
     * The labels differ from the field names: bloodId prints as blood_id and bloodType as type.
     * Unset references print as null and string fields are wrapped in single quotes, so an unsaved
     * record begins Blood{blood_id=null, userId='...'.
     */
    @Override
    public String toString() {
        return "Blood{" +
                "blood_id=" + bloodId +
                ", userId='" + userId + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", type=" + bloodType +
                ", value='" + value + '\'' +
                ", createTime=" + createTime +
                ", updateTime=" + updateTime +
                ", uploadTime=" + uploadTime +
                ", date='" + date + '\'' +
                '}';
    }
}

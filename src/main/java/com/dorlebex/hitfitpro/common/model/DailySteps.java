/*
 * A bean for one day's step totals with fourteen fields, each with a getter and a setter, and
 * three constructors. Unlike BindingRecord and DailyGoal it is not Serializable. The date string
 * and the year, month and day ints describe the same day, but only the one-string constructor
 * derives the numbers from the string; every other path sets them separately and nothing keeps
 * them in agreement.
 */
package com.dorlebex.hitfitpro.common.model;

/**
 * Step totals of one day for one user and band (table ht_daily). Distance is in metres.
 */
public class DailySteps {

    private Long id;
    private String userId;
    private String deviceId;
    /**
     * setDate replaces only this string; year, month and day keep their old values unless set too.
     */
    private String date;
    private int year;
    private int month;
    private int day;
    private int totalSteps;
    private float totalCalorie;
    /**
     * Distance is an int count of metres, so fractions of a metre are not kept.
     */
    private int totalDistance;
    private int totalActiveTime;
    private long createTime;
    private long updateTime;
    /**
     * The times are primitive longs, so an unset time reads 0 rather than null.
     */
    private long uploadTime;

    public DailySteps() {
    }

    /**
     * Sets all fourteen fields in declaration order, id first.
     */
    public DailySteps(Long id, String userId, String deviceId, String date, int year, int month, int day, int totalSteps, float totalCalorie, int totalDistance, int totalActiveTime, long createTime, long updateTime, long uploadTime) {
        this.id = id;
        this.userId = userId;
        this.deviceId = deviceId;
        this.date = date;
        this.year = year;
        this.month = month;
        this.day = day;
        this.totalSteps = totalSteps;
        this.totalCalorie = totalCalorie;
        this.totalDistance = totalDistance;
        this.totalActiveTime = totalActiveTime;
        this.createTime = createTime;
        this.updateTime = updateTime;
        this.uploadTime = uploadTime;
    }

    /**
     * An empty day: only the date ("yyyy-MM-dd") and the year, month and day parsed from it.
     */
    public DailySteps(String date) {
        // Every other field keeps its default: id, userId and deviceId null, the totals and times
        // zero.
        this.date = date;
        // Splitting on hyphens gives three parts for yyyy-MM-dd; a null date throws
        // NullPointerException, fewer than three parts throws ArrayIndexOutOfBoundsException, and
        // any parts past the third are ignored.
        String[] parts = date.split("-");
        // Integer.parseInt drops leading zeros, so a month part of 07 becomes 7; a non-numeric
        // part throws NumberFormatException.
        this.year = Integer.parseInt(parts[0]);
        this.month = Integer.parseInt(parts[1]);
        this.day = Integer.parseInt(parts[2]);
    }

    /**
     * Sets the ten day fields but leaves id null and the three times zero; unlike the one-string
     * constructor, it does not check that year, month and day match date.
     */
    public DailySteps(String userId, String deviceId, String date, int year, int month, int day,
                      int totalSteps, float totalCalorie, int totalDistance, int totalActiveTime) {
        this.userId = userId;
        this.deviceId = deviceId;
        this.date = date;
        this.year = year;
        this.month = month;
        this.day = day;
        this.totalSteps = totalSteps;
        this.totalCalorie = totalCalorie;
        this.totalDistance = totalDistance;
        this.totalActiveTime = totalActiveTime;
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

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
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

    public int getTotalDistance() {
        return totalDistance;
    }

    public void setTotalDistance(int totalDistance) {
        this.totalDistance = totalDistance;
    }

    public int getTotalActiveTime() {
        return totalActiveTime;
    }

    public void setTotalActiveTime(int totalActiveTime) {
        this.totalActiveTime = totalActiveTime;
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

    @Override
    public String toString() {
        // Quotes userId, deviceId and date, so a null prints as 'null'; numbers, including the
        // float calorie total, print bare.
        return "DailySteps{" +
                "id=" + id +
                ", userId='" + userId + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", date='" + date + '\'' +
                ", year=" + year +
                ", month=" + month +
                ", day=" + day +
                ", totalSteps=" + totalSteps +
                ", totalCalorie=" + totalCalorie +
                ", totalDistance=" + totalDistance +
                ", totalActiveTime=" + totalActiveTime +
                ", createTime=" + createTime +
                ", updateTime=" + updateTime +
                ", uploadTime=" + uploadTime +
                '}';
    }
}

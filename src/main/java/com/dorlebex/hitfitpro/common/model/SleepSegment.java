/*
 * Holds one sleep stage interval of a night, linked to that night by sleepId. It is a plain value
 * holder with getters, setters and a toString that lists every field, and it makes no checks of
 * its own.
 */
package com.dorlebex.hitfitpro.common.model;

/**
 * One sleep stage interval of a night (table ht_sleep_segment).
 */
public class SleepSegment {

    /**
     * Null until the row is stored, and the four-argument constructor leaves it unset.
     */
    private Long id;
    private Long sleepId;
    private int sleepStage;
    /**
     * The stage bounds are int, unlike the long create and update stamps, so their values must fit
     * in 32 bits.
     */
    private int startTime;
    private int endTime;
    private long createTime;
    private long updateTime;

    public SleepSegment() {
    }

    public SleepSegment(Long id, Long sleepId, int sleepStage, int startTime, int endTime, long createTime, long updateTime) {
        this.id = id;
        this.sleepId = sleepId;
        this.sleepStage = sleepStage;
        this.startTime = startTime;
        this.endTime = endTime;
        this.createTime = createTime;
        this.updateTime = updateTime;
    }

    /**
     * The parameters come as sleepId, start, end, stage, which is not the field order, so the
     * three int arguments can be swapped without any error. The id stays null and both stamps stay
     * 0.
     */
    public SleepSegment(Long sleepId, int startTime, int endTime, int sleepStage) {
        this.sleepId = sleepId;
        this.startTime = startTime;
        this.endTime = endTime;
        this.sleepStage = sleepStage;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getSleepId() {
        return sleepId;
    }

    public void setSleepId(Long sleepId) {
        this.sleepId = sleepId;
    }

    public int getSleepStage() {
        return sleepStage;
    }

    public void setSleepStage(int sleepStage) {
        this.sleepStage = sleepStage;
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

    @Override
    public String toString() {
        return "SleepSegment{" +
                "id=" + id +
                ", sleepId=" + sleepId +
                ", sleepStage=" + sleepStage +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", createTime=" + createTime +
                ", updateTime=" + updateTime +
                '}';
    }
}

/*
 * Holds the share and track details of one sport session, tied to it through sportId: the image
 * and thumbnail paths, an int type and the usual create, update and upload stamps. It is a plain
 * holder with no logic.
 */
package com.dorlebex.hitfitpro.common.model;

/**
 * Share and track settings of one sport session (table ht_track), e.g. the image mode.
 */
public class TrackRecord {

    private Long id;
    /**
     * A primitive long, unlike the boxed sportId in SportSegment. It is 0 rather than null when
     * unset, so it cannot mark a missing link.
     */
    private long sportId;
    /**
     * An int code whose values are not defined in this class, and nothing here checks them.
     */
    private int type;
    /**
     * The paths are plain strings, and this class never reads or checks the files behind them.
     */
    private String imagePath;
    private String thumbPath;
    private long createTime;
    private long updateTime;
    private long uploadTime;

    public TrackRecord() {
    }

    /**
     * The only constructor that fills fields. A new track is otherwise built with the empty
     * constructor and setters.
     */
    public TrackRecord(Long id, long sportId, int type, String imagePath, String thumbPath, long createTime, long updateTime, long uploadTime) {
        this.id = id;
        this.sportId = sportId;
        this.type = type;
        this.imagePath = imagePath;
        this.thumbPath = thumbPath;
        this.createTime = createTime;
        this.updateTime = updateTime;
        this.uploadTime = uploadTime;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getSportId() {
        return sportId;
    }

    public void setSportId(long sportId) {
        this.sportId = sportId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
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
        return "TrackRecord{" +
                "id=" + id +
                ", sportId=" + sportId +
                ", type=" + type +
                ", imagePath='" + imagePath + '\'' +
                ", thumbPath='" + thumbPath + '\'' +
                ", createTime=" + createTime +
                ", updateTime=" + updateTime +
                ", uploadTime=" + uploadTime +
                '}';
    }
}

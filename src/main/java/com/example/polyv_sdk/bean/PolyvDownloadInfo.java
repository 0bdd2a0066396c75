/*
 * Carries one download row between DownloadChecker and the screens. It is Serializable, so it can
 * be put into an Intent or Bundle. The constructor fields are final. Progress, task, visibility,
 * type and courseType are mutable and start at 0, so a fresh object is a video (fileType 0) saved
 * by the user (isShow 0) until they are set. DownloadChecker's key is vid, node_id and bitrate
 * plus the mutable fileType, so fileType must be set before the entry is inserted or looked up.
 */
package com.example.polyv_sdk.bean;

import java.io.Serializable;

/**
 * One entry of the download list: a video at one bit rate (fileType 0), a chapter handout
 * (fileType 2) or an attachment (fileType 3). For files, vid holds the download URL and taskId the
 * Aria task. percent and total are the bytes done and due; isShow -1 marks a handout fetched only
 * for viewing, 0 one the user saved; courseType 1 marks a free course.
 */
public class PolyvDownloadInfo implements Serializable {
    private final String courseName;
    private final String courseId;
    private final String courseImg;
    /**
     * Same name as the table column node_id, and read through getNode_id.
     */
    private final String node_id;
    private final String vid;
    private final String duration;
    private final int bitrate;
    private final String title;
    /**
     * Set by whoever creates the entry. Unlike total, it is not changed by DownloadChecker's
     * progress update.
     */
    private long filesize;
    /**
     * A fraction comes from percent / total: 512 and 2048 give 25%. total stays 0 until the first
     * progress update, so the division needs a guard.
     */
    private long percent;
    private long total;
    /**
     * Stays 0 until an Aria task is assigned, the same as the column default.
     */
    private long taskId;
    private int fileType;
    /**
     * Starts at 0, so a new entry counts as saved by the user unless it is set to -1.
     */
    private int isShow;
    private int courseType;

    /**
     * The parameter order puts filesize before bitrate, unlike the fields; DownloadChecker.read
     * passes them in this order.
     */
    public PolyvDownloadInfo(String courseName, String courseId, String courseImg, String nodeId, String vid,
                             String duration, long filesize, int bitrate, String title) {
        this.courseName = courseName;
        this.courseId = courseId;
        this.courseImg = courseImg;
        this.node_id = nodeId;
        this.vid = vid;
        this.duration = duration;
        this.filesize = filesize;
        this.bitrate = bitrate;
        this.title = title;
    }

    public String getCourseName() {
        return courseName;
    }

    public String getCourseId() {
        return courseId;
    }

    public String getCourseImg() {
        return courseImg;
    }

    public String getNode_id() {
        return node_id;
    }

    public String getVid() {
        return vid;
    }

    /** Length in seconds, as text. */
    public String getDuration() {
        return duration;
    }

    public int getBitrate() {
        return bitrate;
    }

    public String getTitle() {
        return title;
    }

    public long getFilesize() {
        return filesize;
    }

    public void setFilesize(long filesize) {
        this.filesize = filesize;
    }

    public long getPercent() {
        return percent;
    }

    public void setPercent(long percent) {
        this.percent = percent;
    }

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public int getIsShow() {
        return isShow;
    }

    public void setIsShow(int isShow) {
        this.isShow = isShow;
    }

    public int getCourseType() {
        return courseType;
    }

    public void setCourseType(int courseType) {
        this.courseType = courseType;
    }
}

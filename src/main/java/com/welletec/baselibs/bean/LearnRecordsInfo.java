/*
 * Carries one learning record as plain fields with getters and setters; LearnRecordsHelper writes
 * each field to the column of the same name and rebuilds objects from rows. Together, nodeId,
 * userId, startTime, speed, study_way and nodeType form the table's primary key, so two records
 * match only when all six are equal.
 */
package com.welletec.baselibs.bean;

/**
 * 记录学习记录实体
 */
public class LearnRecordsInfo {

    private String nodeId;

    private String userId;

    private String startTime;

    private String endTime;

    /**
     * Whole seconds studied; the short constructor starts it at 0, and the helper's updateRecord
     * later overwrites it along with the end time.
     */
    private int study_long_second;

    /**
     * Boxed, so it holds whatever setSpeed passes, including null; both constructors take a
     * primitive float that is autoboxed here.
     */
    private Float speed;

    private int study_way;

    private int nodeType;

    /**
     * Short form for a record whose end is not known yet: ("u1", "n1", "t0", 1.5f, 1, 2) gives
     * endTime "" and study_long_second 0. The argument order is user then node.
     */
    public LearnRecordsInfo(String userId, String nodeId,
                            String startTime, float speed, int study_way, int nodeType) {
        this(userId, nodeId, startTime, "", 0, speed, study_way, nodeType);
    }

    public LearnRecordsInfo(String userId, String nodeId,
                            String startTime, String endTime, int study_long_second,
                            float speed, int study_way, int nodeType) {
        this.userId = userId;
        this.nodeId = nodeId;
        this.startTime = startTime;
        this.endTime = endTime;
        this.study_long_second = study_long_second;
        this.speed = speed;
        this.study_way = study_way;
        this.nodeType = nodeType;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getNodeId() {
        return nodeId;
    }

    public int getNodeType() {
        return nodeType;
    }

    public Float getSpeed() {
        return speed;
    }

    public String getStartTime() {
        return startTime;
    }

    public int getStudy_long_second() {
        return study_long_second;
    }

    public int getStudy_way() {
        return study_way;
    }

    public String getUserId() {
        return userId;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setNodeId(String s) {
        nodeId = s;
    }

    public void setNodeType(int nodeType) {
        this.nodeType = nodeType;
    }

    public void setSpeed(Float speed) {
        this.speed = speed;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setStudy_long_second(int study_long_second) {
        this.study_long_second = study_long_second;
    }

    public void setStudy_way(int study_way) {
        this.study_way = study_way;
    }

    public void setUserId(String s) {
        userId = s;
    }
}

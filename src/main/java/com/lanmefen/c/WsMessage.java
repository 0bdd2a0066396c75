/*
 * Holds one websocket message, its type, id and payload, together with the timing and retry
 * bookkeeping kept while it waits to be sent. The constructor stamps the queue time from the wall
 * clock and starts the send time and retry count at zero. Callers then move those values on
 * through the setters as the message is sent and retried. Because the class is Serializable, the
 * counters and timestamps travel with the payload.
 */
package com.lanmefen.c;

import java.io.Serializable;

/**
 * @brief websocket消息
 */

public class WsMessage implements Serializable {
    String msgType;
    String mrpcId;
    String msgData;
    /**
     * Milliseconds since the epoch, as returned by System.currentTimeMillis.
     */
    long queueTime;
    /**
     * Stays 0 until setStartSendTime is called, so 0 marks a message whose sending has not been
     * recorded.
     */
    long startSendTime;
    int curRetry;
    /**
     * Not set by the constructor, so it is 0 until setMaxRetry is called.
     */
    int maxRetry;
    boolean isRetry;
    private final int retryLimit = 3;

    public WsMessage(String msgtype, String mrpcid, String msgdata, boolean isretry) {
        msgType = msgtype;
        mrpcId = mrpcid;
        msgData = msgdata;
        queueTime = System.currentTimeMillis();
        startSendTime = 0;
        curRetry = 0;
        isRetry = isretry;
    }

    public void setCurRetry(int curRetry) {
        this.curRetry = curRetry;
    }

    public void setMaxRetry(int maxRetry) {
        this.maxRetry = maxRetry;
    }

    public void setQueueTime(long queueTime) {
        this.queueTime = queueTime;
    }

    public void setStartSendTime(long startSendTime) {
        this.startSendTime = startSendTime;
    }

    public void setMrpcId(String mrpcId) {
        this.mrpcId = mrpcId;
    }

    public void setMsgData(String msgData) {
        this.msgData = msgData;
    }

    public String getMrpcId() {
        return mrpcId;
    }

    public String getMsgData() {
        return msgData;
    }

    public long getQueueTime() {
        return queueTime;
    }

    public long getStartSendTime() {
        return startSendTime;
    }

    public int getCurRetry() {
        return curRetry;
    }

    public int getMaxRetry() {
        return maxRetry;
    }

    public boolean isRetry() {
        return isRetry;
    }

    @Override
    public String toString() {
        return "URTCWSMessage{" +
                "mMsgtype='" + msgType + '\'' +
                ", mMrpcid='" + mrpcId + '\'' +
                ", mMsgdata='" + msgData + '\'' +
                ", mQuetime=" + queueTime +
                ", mStartsendtime=" + startSendTime +
                ", mCurretry=" + curRetry +
                ", mMaxretry=" + maxRetry +
                ", mIsretry=" + isRetry +
                ", MAX_RETRY=" + retryLimit +
                '}';
    }

    public void setRetry(boolean retry) {
        isRetry = retry;
    }
}

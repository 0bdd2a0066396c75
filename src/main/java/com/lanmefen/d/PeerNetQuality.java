/*
 * Records one remote stream's id, type, round-trip time, delay and loss, and compares them with a
 * NetStatistics snapshot. Publish streams are judged on loss and rtt against the publish figures.
 * Every other type is judged on loss and delay against the subscribe figures.
 */
package com.lanmefen.d;

import com.lanmefen.sdkengine.define.UCloudRtcSdkStreamType;

/**
 * 记录对端的流的数据，如流ID、流类型、rtt、延迟、丢包率
 */
public class PeerNetQuality {
    String streamId;
    int streamType;
    int rtt;
    int delay;
    int lost;

    public void setLost(int lost) {
        this.lost = lost;
    }

    public int getRtt() {
        return rtt;
    }

    public int getDelay() {
        return delay;
    }

    public int getLost() {
        return lost;
    }

    public int getStreamType() {
        return streamType;
    }

    @Override
    public String toString() {
        return "URTCPeerNetQuality{" +
                "mStreamId='" + streamId + '\'' +
                ", mStreamType=" + streamType +
                ", mRtt=" + rtt +
                ", mDelay=" + delay +
                ", mLost=" + lost +
                '}';
    }

    public String getStreamId() {
        return streamId;
    }

    public void setRtt(int rtt) {
        this.rtt = rtt;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public void setStreamType(int streamType) {
        this.streamType = streamType;
    }

    public void setStreamId(String streamId) {
        this.streamId = streamId;
    }



    /**
     * Returns true when either chosen metric here is strictly higher than its counterpart, and
     * false for a null argument. For a publish stream with lost 5 and rtt 80 against pubLost 3 and
     * pubRtt 100, 3 < 5 makes it true.
     */
    public boolean isWorseThan(NetStatistics netStatistics) {
        if (netStatistics == null) {
            return false;
        }
        // The stored int is matched against the enum's ordinal, so setStreamType must be given
        // values on that numbering.
        if (streamType == UCloudRtcSdkStreamType.UCLOUD_RTC_SDK_STREAM_TYPE_PUB.ordinal()) {
            return netStatistics.getPubLost() < lost || netStatistics.getPubRtt() < rtt;
        } else {
            return netStatistics.getSubLost() < lost || netStatistics.getSubDelay() < delay;
        }
    }
}

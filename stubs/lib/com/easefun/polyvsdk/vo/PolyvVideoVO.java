package com.easefun.polyvsdk.vo;

/**
 * Stand-in for the Polyv VOD SDK video metadata (com.easefun.polyvsdk.vo.PolyvVideoVO).
 * Sizes follow from the duration and the bit rates 400, 900 and 1500 kbit/s of levels 1 to 3
 * (the estimate the app itself uses); the audio copy is 128 kbit/s.
 */
public class PolyvVideoVO {
    private static final int[] KBPS = {400, 900, 1500};

    private final String vid;
    private final String title;
    private final int durationSeconds;
    private final int dfNum;

    public PolyvVideoVO(String vid, String title, int durationSeconds, int dfNum) {
        this.vid = vid;
        this.title = title;
        this.durationSeconds = durationSeconds;
        this.dfNum = dfNum;
    }

    public String getVid() {
        return vid;
    }

    public String getTitle() {
        return title;
    }

    /** Duration in seconds, as text. */
    public String getDuration() {
        return String.valueOf(durationSeconds);
    }

    public int getDurationSeconds() {
        return durationSeconds;
    }

    /** Number of bit-rate levels (1 = 流畅 .. 3 = 超清). */
    public int getDfNum() {
        return dfNum;
    }

    /** Bytes of the file at bit-rate level 1..dfNum; type 0 is the video, any other type the audio copy. */
    public long getFileSizeMatchVideoType(int bitrate, int type) {
        if (type != 0) {
            return durationSeconds * 128L * 1000 / 8;
        }
        if (bitrate < 1 || bitrate > dfNum) {
            return 0;
        }
        return durationSeconds * (long) KBPS[bitrate - 1] * 1000 / 8;
    }
}

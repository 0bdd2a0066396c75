package com.easefun.polyvsdk;

import com.easefun.polyvsdk.vo.PolyvVideoVO;

/** Stand-in for the Polyv VOD SDK video (com.easefun.polyvsdk.Video): the metadata of one vid. */
public class Video extends PolyvVideoVO {
    /** Length every video reports, since the VOD servers that know the real one can't be reached. */
    public static final int DEFAULT_DURATION_SECONDS = 600;

    public Video(String vid) {
        super(vid, vid, DEFAULT_DURATION_SECONDS, 3);
    }

    /** The stand-in serves videos only, no audio-only sources. */
    public boolean isMp3Source() {
        return false;
    }
}

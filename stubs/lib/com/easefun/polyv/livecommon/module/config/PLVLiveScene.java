package com.easefun.polyv.livecommon.module.config;

import com.easefun.polyv.livescenes.config.PolyvLiveChannelType;

/** Stand-in for the Polyv live demo's scenes (com.easefun.polyv.livecommon.module.config.PLVLiveScene). */
public class PLVLiveScene {
    /** The cloud-class scene plays cloud-class and PPT channels. */
    public static boolean isCloudClassSceneSupportType(PolyvLiveChannelType type) {
        return type == PolyvLiveChannelType.CLOUD_CLASS || type == PolyvLiveChannelType.PPT;
    }
}

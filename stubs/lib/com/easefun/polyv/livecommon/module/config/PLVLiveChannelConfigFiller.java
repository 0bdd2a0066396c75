package com.easefun.polyv.livecommon.module.config;

/** Stand-in for the Polyv live demo's channel settings (com.easefun.polyv.livecommon.module.config.PLVLiveChannelConfigFiller): keeps the account. */
public class PLVLiveChannelConfigFiller {
    private static String userId;
    private static String appId;
    private static String appSecret;

    public static void setupAccount(String userId, String appId, String appSecret) {
        PLVLiveChannelConfigFiller.userId = userId;
        PLVLiveChannelConfigFiller.appId = appId;
        PLVLiveChannelConfigFiller.appSecret = appSecret;
    }
}

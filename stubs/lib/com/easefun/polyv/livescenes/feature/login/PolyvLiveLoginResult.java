package com.easefun.polyv.livescenes.feature.login;

import com.easefun.polyv.livescenes.config.PolyvLiveChannelType;

/** Stand-in for the Polyv live SDK login result (com.easefun.polyv.livescenes.feature.login.PolyvLiveLoginResult). */
public class PolyvLiveLoginResult {
    private final PolyvLiveChannelType channelType;

    public PolyvLiveLoginResult(PolyvLiveChannelType channelType) {
        this.channelType = channelType;
    }

    public PolyvLiveChannelType getChannelType() {
        return channelType;
    }
}

package com.easefun.polyv.livescenes.config;

/** Stand-in for the Polyv live SDK channel types (com.easefun.polyv.livescenes.config.PolyvLiveChannelType). */
public enum PolyvLiveChannelType {
    CLOUD_CLASS, PPT, ALONE
}

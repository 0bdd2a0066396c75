package com.easefun.polyvsdk.screencast;

import android.content.Context;

/**
 * Stand-in for the Polyv screencast helper (com.easefun.polyvsdk.screencast.PolyvScreencastHelper).
 * There are no cast devices here: a search finds none and the volume keys have nothing to act on.
 */
public class PolyvScreencastHelper {
    private static PolyvScreencastHelper instance;

    /**
     * Both arguments are ignored and nothing is registered, so getInstance works whether or not
     * init was called.
     */
    public static void init(String appId, String appSecret) {
    }

    public static synchronized PolyvScreencastHelper getInstance(Context context) {
        if (instance == null) {
            instance = new PolyvScreencastHelper();
        }
        return instance;
    }

    /** Names of the cast devices found on the network: none. */
    public java.util.List<String> getDevices() {
        return java.util.Collections.emptyList();
    }

    public void voulumeUp() {
    }

    public void voulumeDown() {
    }

    public void release() {
    }
}

package com.getui.gis.sdk;

import android.content.Context;

import com.getui.gis.sdk.listener.IGInsightEventListener;

/**
 * Stand-in for Getui GInsight (device insight service). The service cannot be reached, so init
 * reports an error to the listener.
 */
public class GInsightManager {
    private static final GInsightManager INSTANCE = new GInsightManager();

    public static GInsightManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, IGInsightEventListener listener) {
        listener.onError("GInsight service not available");
    }
}

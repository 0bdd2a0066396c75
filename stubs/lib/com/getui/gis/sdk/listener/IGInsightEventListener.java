package com.getui.gis.sdk.listener;

/**
 * Stand-in for Getui GInsight's init callback.
 */
public interface IGInsightEventListener {
    void onSuccess(String giuid);

    void onError(String error);
}

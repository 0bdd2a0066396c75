package com.easefun.polyvsdk.video.listener;

// Stand-in for the Polyv VOD SDK listener of the same name: a downward swipe on the left half.
public interface IPolyvOnGestureLeftDownListener {
    void callback(boolean start, boolean end);
}

package com.easefun.polyvsdk.video.listener;

// Stand-in for the Polyv VOD SDK listener of the same name: an upward swipe on the left half.
public interface IPolyvOnGestureLeftUpListener {
    void callback(boolean start, boolean end);
}

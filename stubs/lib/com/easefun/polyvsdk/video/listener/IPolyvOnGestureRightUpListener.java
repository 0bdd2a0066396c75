package com.easefun.polyvsdk.video.listener;

// Stand-in for the Polyv VOD SDK listener of the same name: an upward swipe on the right half.
public interface IPolyvOnGestureRightUpListener {
    void callback(boolean start, boolean end);
}

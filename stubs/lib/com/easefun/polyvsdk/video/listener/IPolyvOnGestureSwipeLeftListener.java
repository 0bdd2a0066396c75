package com.easefun.polyvsdk.video.listener;

// Stand-in for the Polyv VOD SDK listener of the same name: a leftward swipe; times is the number of steps (1% of the width each) since the last call.
public interface IPolyvOnGestureSwipeLeftListener {
    void callback(boolean start, int times, boolean end);
}

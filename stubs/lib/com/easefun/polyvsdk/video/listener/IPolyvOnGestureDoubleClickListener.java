package com.easefun.polyvsdk.video.listener;

// Stand-in for the Polyv VOD SDK listener of the same name: a double tap.
public interface IPolyvOnGestureDoubleClickListener {
    void callback();
}

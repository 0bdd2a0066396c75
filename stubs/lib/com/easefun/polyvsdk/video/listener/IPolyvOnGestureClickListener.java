package com.easefun.polyvsdk.video.listener;

// Stand-in for the Polyv VOD SDK listener of the same name: a single tap.
public interface IPolyvOnGestureClickListener {
    void callback(boolean start, boolean end);
}

package com.easefun.polyvsdk.video.listener;

// Stand-in for the Polyv VOD SDK listener of the same name: a long press (fingerDown true) and its release (fingerDown false, end true).
public interface IPolyvOnGestureLongTouchListener {
    void callback(boolean inLeft, boolean fingerDown, boolean end);
}

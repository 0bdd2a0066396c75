package com.easefun.polyvsdk.video.listener;

// Stand-in for the Polyv VOD SDK listener of the same name: loading took longer than the set timeout (the stand-in never buffers).
public interface IPolyvOnVideoTimeoutListener {
    void onBufferTimeout(int maxTime, int errorType);
}

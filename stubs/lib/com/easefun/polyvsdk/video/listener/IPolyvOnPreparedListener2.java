package com.easefun.polyvsdk.video.listener;

// Stand-in for the Polyv VOD SDK listener of the same name: the video is loaded and can play.
public interface IPolyvOnPreparedListener2 {
    void onPrepared();
}

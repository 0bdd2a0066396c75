package com.easefun.polyvsdk.video.listener;

// Stand-in for the Polyv VOD SDK listener of the same name: player status codes (the stand-in reports none).
public interface IPolyvOnVideoStatusListener {
    void onStatus(int status);
}

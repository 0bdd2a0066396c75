package com.easefun.polyvsdk.video.listener;

// Stand-in for the Polyv VOD SDK listener of the same name: a seek has been applied.
public interface IPolyvOnSeekCompleteListener2 {
    void onSeekComplete();
}

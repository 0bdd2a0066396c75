package com.easefun.polyvsdk.video.listener;

// Stand-in for the Polyv VOD SDK listener of the same name: playback reached the end.
public interface IPolyvOnCompletionListener2 {
    void onCompletion();
}

package com.easefun.polyvsdk.video.listener;

// Stand-in for the Polyv VOD SDK listener of the same name: the priority mode changed to "video" or "audio".
public interface IPolyvOnChangeModeListener {
    void onChangeMode(String mode);
}

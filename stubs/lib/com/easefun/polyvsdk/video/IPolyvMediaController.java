package com.easefun.polyvsdk.video;

/** Stand-in hook for the controls PolyvVideoView.setMediaController takes: they get the player to drive. */
public interface IPolyvMediaController {
    void setMediaPlayer(PolyvVideoView player);
}

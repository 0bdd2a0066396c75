package com.easefun.polyvsdk.download.listener;

// Stand-in for the Polyv VOD SDK download listener of the same name: download speed in bytes per second.
public interface IPolyvDownloaderSpeedListener {
    void onSpeed(int speed);
}

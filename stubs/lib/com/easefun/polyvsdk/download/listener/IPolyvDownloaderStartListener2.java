package com.easefun.polyvsdk.download.listener;

// Stand-in for the Polyv VOD SDK download listener of the same name: the download began.
public interface IPolyvDownloaderStartListener2 {
    void onStart();
}

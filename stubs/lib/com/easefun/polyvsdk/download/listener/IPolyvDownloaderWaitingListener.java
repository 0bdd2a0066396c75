package com.easefun.polyvsdk.download.listener;

// Stand-in for the Polyv VOD SDK download listener of the same name: the download waits for a free queue slot.
public interface IPolyvDownloaderWaitingListener {
    void onEnterWaiting();
}

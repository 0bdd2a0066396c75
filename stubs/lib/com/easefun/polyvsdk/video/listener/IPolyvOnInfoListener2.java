package com.easefun.polyvsdk.video.listener;

// Stand-in for the Polyv VOD SDK listener of the same name: player info; what 701 starts and 702 ends loading.
public interface IPolyvOnInfoListener2 {
    boolean onInfo(int what, int extra);
}

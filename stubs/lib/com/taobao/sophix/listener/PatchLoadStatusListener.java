package com.taobao.sophix.listener;

/**
 * Stand-in for Sophix's patch status callback.
 */
public interface PatchLoadStatusListener {
    void onLoad(int mode, int code, String info, int handlePatchVersion);
}

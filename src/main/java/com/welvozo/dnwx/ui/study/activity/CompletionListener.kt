/*
 * Receives Polyv playback completion as a shared singleton and does nothing with it.
 */
package com.welvozo.dnwx.ui.study.activity

import com.easefun.polyvsdk.video.listener.IPolyvOnCompletionListener2

/**
 * 监听播放完成
 */
internal object CompletionListener : IPolyvOnCompletionListener2 {
    override fun onCompletion() {
    }

}

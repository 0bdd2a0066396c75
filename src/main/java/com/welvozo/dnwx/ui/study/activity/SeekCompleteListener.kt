/*
 * Receives Polyv seek completion callbacks as a singleton and takes no action.
 */
package com.welvozo.dnwx.ui.study.activity

import com.easefun.polyvsdk.video.listener.IPolyvOnSeekCompleteListener2

/**
 * 监听拖动完成
 */
internal object SeekCompleteListener : IPolyvOnSeekCompleteListener2 {
    override fun onSeekComplete() {

    }
}

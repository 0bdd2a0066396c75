/*
 * Shows a toast on every Polyv buffering timeout, ignoring maxTime and errorType, so all timeouts
 * get the same message.
 */
package com.welvozo.dnwx.ui.study.activity

import com.welletec.baselibs.utils.ToastUtils
import com.easefun.polyvsdk.video.listener.IPolyvOnVideoTimeoutListener

/**
 * 监听缓冲超时
 */
internal object BufferTimeoutListener : IPolyvOnVideoTimeoutListener {
    override fun onBufferTimeout(maxTime: Int, errorType: Int) {
        ToastUtils.showToast("视频加载速度缓慢，请切换到低清晰度的视频或调整网络")
    }

}

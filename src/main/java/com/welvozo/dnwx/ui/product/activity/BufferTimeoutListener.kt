/*
 * Shows a toast suggesting a lower video quality or a network change whenever the player reports a
 * buffering timeout.
 */
package com.welvozo.dnwx.ui.product.activity

import com.welletec.baselibs.utils.ToastUtils
import com.easefun.polyvsdk.video.listener.IPolyvOnVideoTimeoutListener

internal object BufferTimeoutListener : IPolyvOnVideoTimeoutListener {
    override fun onBufferTimeout(code: Int, extra: Int) {
        ToastUtils.showToast("视频加载速度缓慢，请切换到低清晰度的视频或调整网络")
    }
}

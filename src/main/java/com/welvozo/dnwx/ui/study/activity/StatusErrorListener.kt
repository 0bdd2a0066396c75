/*
 * Turns Polyv player status codes below 60 into a toast showing the raw code; statuses of 60 or
 * more pass silently.
 */
package com.welvozo.dnwx.ui.study.activity

import com.welletec.baselibs.utils.ToastUtils
import com.easefun.polyvsdk.video.listener.IPolyvOnVideoStatusListener

/**
 * 监听播放异常状态
 */
internal object StatusErrorListener : IPolyvOnVideoStatusListener {
    override fun onStatus(status: Int) {
        if (status < 60) {
            ToastUtils.showToast("状态错误 $status")
        }
    }

}

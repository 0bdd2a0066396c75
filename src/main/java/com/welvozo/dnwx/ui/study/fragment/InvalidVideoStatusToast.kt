/*
 * Runnable showing a toast that the video status is invalid.
 */
package com.welvozo.dnwx.ui.study.fragment

import com.welletec.baselibs.utils.ToastUtils

internal object InvalidVideoStatusToast : Runnable {
    override fun run() {
        ToastUtils.showToast("视频状态不合法")
    }
}

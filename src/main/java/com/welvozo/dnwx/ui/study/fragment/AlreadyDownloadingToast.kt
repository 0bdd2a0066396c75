/*
 * Runnable that shows a toast saying the download is already in progress.
 */
package com.welvozo.dnwx.ui.study.fragment

import com.welletec.baselibs.utils.ToastUtils

internal object AlreadyDownloadingToast : Runnable {
    override fun run() {
        ToastUtils.showToast("已在下载，下载好的视频请到 “我的->离线缓存”观看")
    }
}

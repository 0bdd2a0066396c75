/*
 * Runnable that calls the fragment's isDownload and then toasts that the task was queued.
 */
package com.welvozo.dnwx.ui.study.fragment

import com.welletec.baselibs.utils.ToastUtils

internal class QueuedDownloadToast(val enclosingInst: DetailFragment) : Runnable {

    override fun run() {
        enclosingInst.isDownload()
        ToastUtils.showToast("下载任务已经增加到队列")
    }
}

/*
 * Shows a toast with the raw status code whenever the player reports a status below 60. Other
 * values pass silently.
 */
package com.welvozo.dnwx.ui.product.activity

import com.welletec.baselibs.utils.ToastUtils
import com.easefun.polyvsdk.video.listener.IPolyvOnVideoStatusListener

internal object VideoStatusListener : IPolyvOnVideoStatusListener {

    override fun onStatus(status: Int) {
        if (status < 60) {
            ToastUtils.showToast("状态错误 $status")
        }
    }
}

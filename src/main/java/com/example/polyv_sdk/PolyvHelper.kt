/*
 * Both methods act on the PolyvSDKClient singleton, and the helper itself is one eagerly built
 * instance. getInstance(context) runs init every time, but init sets the default folder only while
 * no folder is set. So a per-account folder chosen by login is not replaced afterwards.
 */
package com.example.polyv_sdk

import android.content.Context
import com.easefun.polyvsdk.PolyvSDKClient

/** Ties the VOD SDK to the signed-in user: the viewer id and, per account, the download folder. */
class PolyvHelper private constructor() {

    /** Sets up the download folder if nothing has yet. */
    fun init(context: Context?) {
        if (context != null && PolyvSDKClient.getInstance().downloadDir == null) {
            PolyvDownloadHelper.getInstance().initDownload(context)
        }
    }

    /** Makes code the viewer and, with per-account downloads, switches to that user's folder. */
    fun login(code: String, context: Context?) {
        val client = PolyvSDKClient.getInstance()
        // The viewer id is set even without a context; only the switch of folder needs one.
        client.viewerId = code
        if (client.isMultiDownloadAccount && context != null) {
            PolyvDownloadHelper.getInstance().initMultiAccountDownload(code, context)
        }
    }

    companion object {
        private val instance = PolyvHelper()

        @JvmStatic
        fun getInstance() = instance

        @JvmStatic
        fun getInstance(context: Context?) = instance.also { it.init(context) }
    }
}

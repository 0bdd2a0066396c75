/*
 * Both setters write the folder into the shared PolyvSDKClient singleton, so the last call wins.
 * The File is only built here and never created on disk.
 */
package com.example.polyv_sdk

import android.content.Context
import com.easefun.polyvsdk.PolyvSDKClient
import com.example.polyv_sdk.util.PolyvStorageUtils
import java.io.File

/**
 * Sets the folder the VOD downloader writes videos to: "easefundownload" in the first external
 * files folder, with one sub-folder per user when downloads are kept per account (where the app
 * also saves that user's documents).
 */
class PolyvDownloadHelper private constructor() {

    fun initDownload(context: Context) {
        PolyvSDKClient.getInstance().downloadDir = baseDir(context)
    }

    fun initMultiAccountDownload(userCode: String, context: Context) {
        val base = baseDir(context)
        // An empty user code keeps the shared base folder rather than adding a sub-folder with an
        // empty name.
        PolyvSDKClient.getInstance().downloadDir = if (userCode.isEmpty()) base else File(base, userCode)
    }

    private fun baseDir(context: Context) =
        File(PolyvStorageUtils.getExternalFilesDirs(context).firstOrNull() ?: context.filesDir, "easefundownload")

    companion object {
        private val instance = PolyvDownloadHelper()

        @JvmStatic
        fun getInstance() = instance
    }
}

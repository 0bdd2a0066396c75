/*
 * Builds the message for a failed download from its error type and file kind.
 */
package com.example.polyv_sdk.util

import com.easefun.polyvsdk.PolyvDownloaderErrorReason.ErrorType

object ErrorMessageUtils {

    /** The message shown for a failed download; fileType 0 is a video, others are audio. */
    @JvmStatic
    fun getDownloaderErrorMessage(type: ErrorType, fileType: Int): String {
        val kind = if (fileType == 0) "视频" else "音频"
        // A when without else over the enum must cover every ErrorType, so a new type won't build
        // until it has a message.
        return when (type) {
            ErrorType.VID_IS_EMPTY -> "${kind}下载失败，视频id为空"
            ErrorType.DOWNLOAD_DIR_IS_NULL -> "${kind}下载失败，下载目录不可用，请检查存储权限"
            ErrorType.WRITE_FILE_FAILED -> "${kind}下载失败，写入文件出错，请检查存储空间"
        }
    }
}

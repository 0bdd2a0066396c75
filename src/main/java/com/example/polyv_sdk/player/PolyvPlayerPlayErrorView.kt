/*
 * Overlay that show fills with a message for the error code. It hides again before handing a retry
 * or a route change to the screen's listeners.
 */
package com.example.polyv_sdk.player

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView
import com.easefun.polyvsdk.video.PolyvVideoView
import com.welvozo.dnwx.R

/** Covers the player when a video can't play, with retry and (online) change of route. */
class PolyvPlayerPlayErrorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    interface RetryPlayListener {
        fun onRetry()
    }

    interface ShowRouteViewListener {
        fun onShow()
    }

    private var retryPlayListener: RetryPlayListener? = null
    private var showRouteViewListener: ShowRouteViewListener? = null

    init {
        inflate(context, R.layout.polyv_player_play_error, this)
        visibility = GONE
        // Hides before calling back, so the overlay is already gone if the listener starts loading
        // at once.
        findViewById<TextView>(R.id.polyv_error_retry).setOnClickListener {
            hide()
            retryPlayListener?.onRetry()
        }
        findViewById<TextView>(R.id.polyv_error_change_route).setOnClickListener {
            hide()
            showRouteViewListener?.onShow()
        }
    }

    fun setRetryPlayListener(listener: RetryPlayListener?) {
        retryPlayListener = listener
    }

    fun setShowRouteViewListener(listener: ShowRouteViewListener?) {
        showRouteViewListener = listener
    }

    fun show(errorReason: Int, videoView: PolyvVideoView) {
        // Two codes get their own text; every other code gets the general message, and the code
        // itself is always appended.
        val message = when (errorReason) {
            PolyvVideoView.ERROR_VIDEO_NOT_FOUND -> "视频不存在或已被删除"
            PolyvVideoView.ERROR_LOCAL_FILE_MISSING -> "本地视频文件不存在，请重新下载"
            else -> "视频播放出错"
        }
        findViewById<TextView>(R.id.polyv_error_message).text = "$message（错误码 $errorReason）"
        // Route choice is offered only for online playback, since local files have no routes.
        findViewById<TextView>(R.id.polyv_error_change_route).visibility = if (videoView.isLocalPlay) GONE else VISIBLE
        visibility = VISIBLE
    }

    fun hide() {
        visibility = GONE
    }
}

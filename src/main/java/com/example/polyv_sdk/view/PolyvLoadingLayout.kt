/*
 * A centred progress bar, hidden at first; bindVideoView hands it to the player as its buffering
 * indicator.
 */
package com.example.polyv_sdk.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ProgressBar
import com.easefun.polyvsdk.video.PolyvVideoView

/** The spinner shown while the video loads. */
class PolyvLoadingLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    init {
        // Wrap-content size with CENTER gravity keeps the spinner in the middle at any player
        // size.
        addView(ProgressBar(context), LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        visibility = GONE
    }

    /** The player shows this layout whenever it is loading. */
    fun bindVideoView(videoView: PolyvVideoView) {
        videoView.setPlayerBufferingIndicator(this)
    }
}

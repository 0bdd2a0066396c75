/*
 * Black overlay with a single centred text. Tapping the text fades the overlay out and resumes the
 * local player. The search layouts, the player and the controller are handed in through setters.
 */
package com.example.polyv_sdk.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.animation.AlphaAnimation
import android.widget.FrameLayout
import android.widget.TextView
import com.easefun.polyvsdk.video.PolyvVideoView
import com.example.polyv_sdk.player.PolyvPlayerMediaController

/**
 * Covers the player while the video plays on a cast device; "退出投屏" goes back to playing here.
 * The search layouts show it once a device is picked (the screencast service finds none).
 */
class PolyvScreencastStatusLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    private var searchLayout: PolyvScreencastSearchLayout? = null
    private var landSearchLayout: PolyvScreencastSearchLayout? = null
    private var videoView: PolyvVideoView? = null
    private var mediaController: PolyvPlayerMediaController? = null

    init {
        // Opaque, so the player underneath can't be seen.
        setBackgroundColor(Color.BLACK)
        addView(TextView(context).apply {
            text = "正在投屏\n\n退出投屏"
            gravity = Gravity.CENTER
            setTextColor(Color.WHITE)
            // A tap before setVideoView only hides the overlay.
            setOnClickListener {
                hide(true)
                videoView?.start()
            }
        }, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        visibility = GONE
    }

    fun setScreencastSearchLayout(layout: PolyvScreencastSearchLayout?) {
        searchLayout = layout
    }

    fun setLandScreencastSearchLayout(layout: PolyvScreencastSearchLayout?) {
        landSearchLayout = layout
    }

    fun setVideoView(videoView: PolyvVideoView) {
        this.videoView = videoView
    }

    fun setMediaController(controller: PolyvPlayerMediaController?) {
        mediaController = controller
    }

    /** Ends casting, fading out when animate is set. */
    fun hide(animate: Boolean) {
        // The early return keeps the fade from playing on a view that is already hidden.
        if (visibility != VISIBLE) return
        if (animate) startAnimation(AlphaAnimation(1f, 0f).apply { duration = 200 })
        visibility = GONE
    }
}

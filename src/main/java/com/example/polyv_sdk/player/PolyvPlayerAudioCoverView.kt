/*
 * Puts a black cover over the player with a 120 dp disc in the middle. show and onChangeMode take
 * the video view only to check whether it is playing. The view does not listen to the player
 * itself, so the caller must call startAnim and stopAnim when playback starts and pauses.
 */
package com.example.polyv_sdk.player

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.FrameLayout
import com.easefun.polyvsdk.video.PolyvVideoView

/** Covers the player in audio mode with a disc that turns while the sound plays. */
class PolyvPlayerAudioCoverView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    private val disc = View(context).apply {
        background = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(0xFF3F51B5.toInt())
            // The stroke is 8 dp of white around the oval fill, so 24 px at density 3.
            setStroke((8 * resources.displayMetrics.density).toInt(), Color.WHITE)
        }
    }

    init {
        setBackgroundColor(Color.BLACK)
        val size = (120 * resources.displayMetrics.density).toInt()
        addView(disc, LayoutParams(size, size, Gravity.CENTER))
        visibility = GONE
    }

    fun show(videoView: PolyvVideoView) {
        visibility = VISIBLE
        if (videoView.isPlaying) startAnim() else stopAnim()
    }

    fun hide() {
        stopAnim()
        visibility = GONE
    }

    fun startAnim() {
        // A set animation means the disc is already turning. Starting again would restart it from
        // 0 degrees, so returning keeps the turn smooth.
        if (disc.animation != null) return
        // Pivots on the disc's own centre, one full turn every 8 s at constant speed, repeating
        // until stopAnim clears it.
        disc.startAnimation(RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f).apply {
            duration = 8000
            repeatCount = Animation.INFINITE
            interpolator = LinearInterpolator()
        })
    }

    fun stopAnim() {
        // clearAnimation also unsets the animation, so the next startAnim passes the check and
        // begins again from 0 degrees.
        disc.clearAnimation()
    }

    /** Shown in "audio" mode, hidden in "video" mode. */
    fun onChangeMode(videoView: PolyvVideoView, mode: String) {
        if (mode == "audio") show(videoView) else hide()
    }
}

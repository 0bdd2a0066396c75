/*
 * Drives the player's control bar over a PolyvVideoView handed in through setMediaPlayer; until
 * then every control does nothing. Once onPrepared runs, a task moves the seek bar every 500 ms
 * and posts itself again. Reset, onActivityStop and release stop it, and resume restarts it. Each
 * show restarts a five-second timer that hides the bar again. Seek-bar drags and speed taps pass
 * the audition limit and the OnPlayChangeListener, so records see a pause at the old position and
 * a start at the target. Full screen turns the activity and stretches the parent view.
 */
package com.example.polyv_sdk.player

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.pm.ActivityInfo
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.annotation.DrawableRes
import com.easefun.polyvsdk.video.IPolyvMediaController
import com.easefun.polyvsdk.video.PolyvVideoView
import com.example.polyv_sdk.util.PolyvNetworkDetection
import com.example.polyv_sdk.util.formatPlayTime
import com.welvozo.dnwx.R

/**
 * The player's controls: play/pause, seek bar with times, speed, full screen, lock and the
 * screencast icons. Seeking and speed changes are reported to the OnPlayChangeListener so the
 * screen can split its learning records there; play and pause reach it through the player.
 */
class PolyvPlayerMediaController @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs), IPolyvMediaController {

    /**
     * Told about breaks in continuous playback that the controls cause; positions are in
     * milliseconds.
     */
    interface OnPlayChangeListener {
        /** Playback goes on from position (ms) after a seek. */
        fun onStart(index: Int)

        /** Playback leaves position (ms) because of a seek. */
        fun onPause(position: Int)

        /** The controller was released. */
        fun onStop()

        /** The speed changed; rate is the speed played until now. */
        fun onSpeedChanged(rate: Float)
    }

    /**
     * The speeds the speed button steps through in order, wrapping from 2x back to 1x.
     */
    private val speeds = floatArrayOf(1f, 1.2f, 1.5f, 2f)
    private val bar: View
    private val lockView: TextView
    private val playView: ImageView
    private val currentView: TextView
    private val totalView: TextView
    private val seekBar: SeekBar
    private val speedView: TextView
    private val auditionView: TextView
    private val screencastView: View
    private val landScreencastView: View
    private val fullScreenView: TextView

    /**
     * Null until setMediaPlayer; every method that needs the player returns early without it.
     */
    private var videoView: PolyvVideoView? = null
    private var parentView: ViewGroup? = null
    /**
     * The parent's height, saved when entering full screen and restored on leaving; 0 means
     * nothing has been saved yet.
     */
    private var portraitHeight = 0
    private var audioCoverView: PolyvPlayerAudioCoverView? = null
    private var networkDetection: PolyvNetworkDetection? = null
    private var flowPlayLayout: View? = null
    private var cancelFlowPlayButton: View? = null
    private var playChangeListener: OnPlayChangeListener? = null
    private var locked = false
    private var fullScreen = false
    /**
     * True while the seek bar is held, so the progress task leaves the thumb where the finger put
     * it.
     */
    private var dragging = false
    /**
     * Trial length in minutes, compared with positions in ms by canDragSeek.
     */
    private var auditionTime = 0
    private var dragSeekStrategy = 0

    private val hideTask = Runnable { hide() }
    /**
     * Posts itself again every 500 ms until removed; callers remove it before posting so that only
     * one copy runs.
     */
    private val progressTask = object : Runnable {
        override fun run() {
            updateProgress()
            postDelayed(this, 500)
        }
    }

    init {
        inflate(context, R.layout.polyv_player_media_controller, this)
        bar = findViewById(R.id.polyv_controller_bar)
        lockView = findViewById(R.id.polyv_controller_lock)
        playView = findViewById(R.id.polyv_controller_play)
        currentView = findViewById(R.id.polyv_controller_current)
        totalView = findViewById(R.id.polyv_controller_total)
        seekBar = findViewById(R.id.polyv_controller_seek)
        speedView = findViewById(R.id.polyv_controller_speed)
        auditionView = findViewById(R.id.polyv_controller_audition)
        screencastView = findViewById(R.id.iv_screencast_search)
        landScreencastView = findViewById(R.id.iv_screencast_search_land)
        fullScreenView = findViewById(R.id.polyv_controller_fullscreen)
        // Hidden until show is called, for example from onPrepared or a control tap.
        visibility = GONE

        playView.setOnClickListener { playOrPause() }
        // Locking hides the bar but keeps the controller visible, so the lock button can be tapped
        // again.
        lockView.setOnClickListener {
            locked = !locked
            lockView.text = if (locked) "解锁" else "锁屏"
            bar.visibility = if (locked) GONE else VISIBLE
            show()
        }
        fullScreenView.setOnClickListener { setFullScreen(!fullScreen) }
        speedView.setOnClickListener {
            val player = videoView ?: return@setOnClickListener
            val old = player.speed
            // Picks the speed after the current one. An unknown speed gives index -1, so (-1 + 1)
            // % 4 picks 1x, and 2x at index 3 wraps to (3 + 1) % 4 = 0.
            val next = speeds[(speeds.indexOfFirst { it == old } + 1) % speeds.size]
            player.speed = next
            // For example 1.5f * 10 = 15, which is shown as 1.5x.
            updateSpeedView((next * 10).toInt())
            // Passes the old speed, the one played up to this moment, so the listener can close
            // that stretch.
            playChangeListener?.onSpeedChanged(old)
            show()
        }
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(bar: SeekBar, progress: Int, fromUser: Boolean) {
                // Only user drags update the time text here; updateProgress sets the text itself
                // when it moves the bar.
                if (fromUser) currentView.text = formatPlayTime(progress)
            }

            override fun onStartTrackingTouch(bar: SeekBar) {
                dragging = true
                // Keeps the bar from hiding mid-drag; the show after the drop restarts the timer.
                removeCallbacks(hideTask)
            }

            override fun onStopTrackingTouch(bar: SeekBar) {
                dragging = false
                // The seek happens only on release, not on every progress step.
                seekFromBar(bar.progress)
                show()
            }
        })
    }

    override fun setMediaPlayer(player: PolyvVideoView) {
        videoView = player
    }

    fun setParentView(parent: ViewGroup?) {
        parentView = parent
    }

    fun setAudioCoverView(coverView: PolyvPlayerAudioCoverView?) {
        audioCoverView = coverView
    }

    /**
     * While mobile data is not allowed, starting from the controls shows the screen's flow-play
     * prompt (without its cancel button) instead; the prompt's buttons are the screen's to handle.
     */
    fun setNetworkDetection(
        detection: PolyvNetworkDetection?, flowPlayLayout: View?, flowPlayButton: TextView?,
        cancelFlowPlayButton: TextView?, priorityMode: Int
    ) {
        networkDetection = detection
        this.flowPlayLayout = flowPlayLayout
        this.cancelFlowPlayButton = cancelFlowPlayButton
    }

    fun setPlayChangeListener(listener: OnPlayChangeListener?) {
        playChangeListener = listener
    }

    /** Hides what only an online course offers: casting. */
    fun hideCourseViews() {
        screencastView.visibility = GONE
        landScreencastView.visibility = GONE
    }

    /** A trial shows the 试听 mark. */
    fun setAuditionMode(audition: Boolean) {
        auditionView.visibility = if (audition) VISIBLE else GONE
    }

    /** Minutes of a trial that may be reached by seeking, 0 for no limit. */
    fun setAuditionTime(minutes: Int) {
        auditionTime = minutes
    }

    /** 1 keeps seeks inside the audition time, 0 lets them go anywhere. */
    fun setDragSeekStrategy(strategy: Int) {
        dragSeekStrategy = strategy
    }

    /**
     * Checks whether a seek target is allowed. With strategy 1 and a 5-minute trial, positions up
     * to 5 × 60,000 = 300,000 ms pass; strategy 0 or a time of 0 allows anything.
     */
    fun canDragSeek(position: Int): Boolean =
        dragSeekStrategy != 1 || auditionTime <= 0 || position <= auditionTime * 60_000

    /**
     * Needs the player's duration: it sets the bar's range, picks the audio cover by priority mode
     * and starts the progress task.
     */
    fun onPrepared() {
        val player = videoView ?: return
        seekBar.max = player.duration
        totalView.text = formatPlayTime(player.duration)
        updateProgress()
        if (player.priorityMode == "audio") audioCoverView?.show(player) else audioCoverView?.hide()
        // Removing the task first stops a second prepare from running two progress loops.
        removeCallbacks(progressTask)
        post(progressTask)
        show()
    }

    /**
     * Clears the bar for the next video and stops progress updates; both times read 00:00.
     */
    fun reset() {
        removeCallbacks(progressTask)
        seekBar.max = 0
        seekBar.progress = 0
        currentView.text = formatPlayTime(0)
        totalView.text = formatPlayTime(0)
        updatePlayButton(R.drawable.polyv_btn_play_port, "pause", 1, 1)
    }

    fun playOrPause() {
        val player = videoView ?: return
        if (player.isPlaying) {
            player.pause()
            return
        }
        val detection = networkDetection
        // Local playback is never blocked by the mobile-data check.
        if (detection != null && detection.isMobileType() && !detection.isAllowMobile() && !player.isLocalPlay) {
            flowPlayLayout?.visibility = VISIBLE
            cancelFlowPlayButton?.visibility = GONE
            return
        }
        player.start()
        show()
    }

    /** Shows the play or pause image; text names the state ("start" or "pause"). */
    fun updatePlayButton(@DrawableRes imageRes: Int, text: String, portraitState: Int, landscapeState: Int) {
        playView.setImageResource(imageRes)
        playView.contentDescription = text
    }

    /** speedTenths is the speed times ten, e.g. 15 for 1.5x. */
    fun updateSpeedView(speedTenths: Int) {
        // Splits the tenths with integer math: 12 gives 1.2x, 20 gives 2.0x.
        speedView.text = "${speedTenths / 10}.${speedTenths % 10}x"
    }

    /** A swipe seek is under way: the progress hint replaces the controls. */
    fun onSwipe() {
        hide()
    }

    /**
     * Each call restarts the five-second hide timer, so repeated taps keep the bar up.
     */
    fun show() {
        visibility = VISIBLE
        removeCallbacks(hideTask)
        postDelayed(hideTask, 5000)
    }

    /**
     * Cancels a pending hide so that a later show starts a fresh timer.
     */
    fun hide() {
        removeCallbacks(hideTask)
        visibility = GONE
    }

    fun isShowing() = visibility == VISIBLE

    fun isLocked() = locked

    fun isFullScreen() = fullScreen

    fun exitFullScreen() = setFullScreen(false)

    /**
     * Stops both timers while the screen is stopped; resume restarts the progress task.
     */
    fun onActivityStop() {
        removeCallbacks(progressTask)
        removeCallbacks(hideTask)
    }

    /**
     * Restarts progress only when the player is in a playback state, so an unprepared player isn't
     * polled.
     */
    fun resume() {
        if (videoView?.isInPlaybackState == true) {
            removeCallbacks(progressTask)
            post(progressTask)
        }
    }

    /**
     * Stops the timers and tells the listener that playback is over.
     */
    fun release() {
        removeCallbacks(progressTask)
        removeCallbacks(hideTask)
        playChangeListener?.onStop()
    }

    /**
     * A refused seek snaps the bar back to the real position. While playing, the listener hears
     * onPause at the old position before seekTo and onStart at the target after it; a paused
     * player seeks without telling the listener.
     */
    private fun seekFromBar(target: Int) {
        val player = videoView ?: return
        if (!canDragSeek(target)) {
            updateProgress()
            return
        }
        val playing = player.isPlaying
        if (playing) playChangeListener?.onPause(player.currentPosition)
        player.seekTo(target)
        if (playing) playChangeListener?.onStart(target)
    }

    private fun updateProgress() {
        val player = videoView ?: return
        // Skipped during a drag so the thumb isn't pulled back under the finger.
        if (dragging) return
        seekBar.progress = player.currentPosition
        currentView.text = formatPlayTime(player.currentPosition)
    }

    /**
     * Does nothing without an activity in the context chain. Full screen asks for sensor landscape
     * and stretches the parent; leaving it asks for portrait and restores the saved height.
     */
    private fun setFullScreen(full: Boolean) {
        val activity = activity() ?: return
        fullScreen = full
        activity.requestedOrientation =
            if (full) ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE else ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        parentView?.let { parent ->
            val params = parent.layoutParams ?: return@let
            if (full) {
                // Saved before MATCH_PARENT overwrites it.
                portraitHeight = params.height
                params.height = LinearLayout.LayoutParams.MATCH_PARENT
            } else if (portraitHeight != 0) {
                params.height = portraitHeight
            }
            // Assigning the params again makes the parent lay itself out anew.
            parent.layoutParams = params
        }
        fullScreenView.text = if (full) "退出全屏" else "全屏"
        // If both icons are gone, hideCourseViews ran, so casting stays hidden in both modes;
        // otherwise the portrait or the landscape icon shows to match the mode.
        if (screencastView.visibility != GONE || landScreencastView.visibility != GONE) {
            screencastView.visibility = if (full) GONE else VISIBLE
            landScreencastView.visibility = if (full) VISIBLE else GONE
        }
    }

    /**
     * Unwraps ContextWrapper layers until it finds an Activity, and returns null if there is none.
     */
    private fun activity(): Activity? {
        var current: Context? = context
        while (current is ContextWrapper) {
            if (current is Activity) return current
            current = current.baseContext
        }
        return null
    }
}

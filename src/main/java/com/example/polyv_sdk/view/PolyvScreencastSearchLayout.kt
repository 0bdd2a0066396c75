/*
 * Panel that lists the screencast helper's devices when shown and reports every show or hide to
 * its visibility listener. The close button fades it out. The screen sets the helper, the status
 * layout and the listeners through setters, and destroy drops them.
 */
package com.example.polyv_sdk.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.AlphaAnimation
import android.widget.FrameLayout
import android.widget.TextView
import com.easefun.polyvsdk.screencast.PolyvScreencastHelper
import com.welvozo.dnwx.R

/** The panel listing the cast devices found on the network. */
class PolyvScreencastSearchLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    interface OnVisibilityChangedListener {
        fun onVisibilityChanged(changedView: View, visibility: Int)
    }

    /** Implemented by the player screen that casting would take playback from. */
    interface OnPlayChangeListener

    private var screencastHelper: PolyvScreencastHelper? = null
    private var statusLayout: PolyvScreencastStatusLayout? = null
    private var visibilityListener: OnVisibilityChangedListener? = null
    private var playChangeListener: OnPlayChangeListener? = null

    init {
        inflate(context, R.layout.polyv_screencast_search, this)
        visibility = GONE
        findViewById<View>(R.id.polyv_screencast_close).setOnClickListener { hide(true) }
    }

    fun setScreencastHelper(helper: PolyvScreencastHelper?) {
        screencastHelper = helper
    }

    fun setScreencastStatusLayout(layout: PolyvScreencastStatusLayout?) {
        statusLayout = layout
    }

    fun setOnVisibilityChangedListener(listener: OnVisibilityChangedListener?) {
        visibilityListener = listener
    }

    fun setPlayChangeListener(listener: OnPlayChangeListener?) {
        playChangeListener = listener
    }

    fun show() {
        // With no helper or no devices it shows the hint to join the same WiFi; otherwise it lists
        // one device per line, using each device's toString.
        val devices = screencastHelper?.devices.orEmpty()
        findViewById<TextView>(R.id.polyv_screencast_devices).text =
            if (devices.isEmpty()) "未发现可投屏设备\n请确认手机与电视连接同一个WiFi" else devices.joinToString("\n")
        changeVisibility(VISIBLE)
    }

    /** Closes the panel, fading out when animate is set. */
    fun hide(animate: Boolean) {
        // Hiding an already hidden panel returns early, so the listener never hears a second GONE.
        if (visibility != VISIBLE) return
        if (animate) startAnimation(AlphaAnimation(1f, 0f).apply { duration = 200 })
        changeVisibility(GONE)
    }

    /**
     * After destroy, show finds no helper and so lists no devices.
     */
    fun destroy() {
        screencastHelper = null
        statusLayout = null
        visibilityListener = null
        playChangeListener = null
    }

    /**
     * Every show and hide passes through here; the GONE set in init is not reported.
     */
    private fun changeVisibility(visibility: Int) {
        this.visibility = visibility
        visibilityListener?.onVisibilityChanged(this, visibility)
    }
}

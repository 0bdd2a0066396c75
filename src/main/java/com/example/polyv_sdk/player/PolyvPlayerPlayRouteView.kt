/*
 * Route picker overlay: each of its three buttons hides it and reports its route number to the
 * listener.
 */
package com.example.polyv_sdk.player

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.easefun.polyvsdk.video.PolyvVideoView
import com.welvozo.dnwx.R

/** Lets the user load the video over route 1, 2 or 3. */
class PolyvPlayerPlayRouteView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    interface OnChangeRouteListener {
        fun onChange(routeIndex: Int)
    }

    private var changeRouteListener: OnChangeRouteListener? = null

    init {
        inflate(context, R.layout.polyv_player_play_route, this)
        visibility = GONE
        // forEachIndexed gives 0, 1 and 2; adding one reports routes 1, 2 and 3 in list order.
        listOf(R.id.polyv_route_1, R.id.polyv_route_2, R.id.polyv_route_3).forEachIndexed { index, id ->
            findViewById<android.view.View>(id).setOnClickListener {
                visibility = GONE
                changeRouteListener?.onChange(index + 1)
            }
        }
    }

    fun setChangeRouteListener(listener: OnChangeRouteListener?) {
        changeRouteListener = listener
    }

    /** Shown over the player; a local file has no routes to choose from. */
    fun show(videoView: PolyvVideoView) {
        // For a local file it hides the view, even if it was showing.
        visibility = if (videoView.isLocalPlay) GONE else VISIBLE
    }
}

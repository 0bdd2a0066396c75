/*
 * Keeps the portrait width from init for sizing the player, and finishes a player screen that
 * stops while in picture-in-picture.
 */
package com.example.polyv_sdk.util

import android.app.Activity

/** Player sizes from the screen, measured in portrait. */
object ScreenUtils {
    private var screenWidth = 0

    @JvmStatic
    fun init(activity: Activity) {
        val metrics = activity.resources.displayMetrics
        // The shorter side is the portrait width in either orientation. For example, 1080 gives a
        // player height of 1080 * 9 / 16 = 607; before init the height is 0.
        screenWidth = minOf(metrics.widthPixels, metrics.heightPixels)
    }

    /** Height of the player: 16:9 at the screen's portrait width. */
    @JvmStatic
    fun getScreenHeight(): Int = screenWidth * 9 / 16

    /** Closing the picture-in-picture window stops the player screen: it finishes. */
    @JvmStatic
    fun onStop(activity: Activity, className: String, inPictureInPicture: Boolean) {
        if (inPictureInPicture && activity.javaClass.name == className) {
            activity.finish()
        }
    }
}

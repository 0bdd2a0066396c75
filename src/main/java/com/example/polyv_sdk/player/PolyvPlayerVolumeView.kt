/*
 * Shows volume percentages as the hint "音量 N%", passing the end flag straight to showHint.
 */
package com.example.polyv_sdk.player

import android.content.Context
import android.util.AttributeSet

/** Shows the volume while it is changed by a swipe. */
class PolyvPlayerVolumeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    PolyvHintLayout(context, attrs) {

    fun setVolumeValue(volume: Int, end: Boolean) = showHint("音量 $volume%", end)
}

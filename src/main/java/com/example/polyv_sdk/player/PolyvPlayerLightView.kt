/*
 * Turns a brightness percentage into the hint text "亮度 N%" and hands the end flag on to showHint.
 */
package com.example.polyv_sdk.player

import android.content.Context
import android.util.AttributeSet

/** Shows the brightness while it is changed by a swipe. */
class PolyvPlayerLightView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    PolyvHintLayout(context, attrs) {

    fun setLightValue(brightness: Int, end: Boolean) = showHint("亮度 $brightness%", end)
}

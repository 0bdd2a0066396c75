/*
 * Turns a seek-swipe target into the hint text, clamping the position to the known length.
 */
package com.example.polyv_sdk.player

import android.content.Context
import android.util.AttributeSet
import com.example.polyv_sdk.util.formatPlayTime

/** Shows where a seek swipe will land, e.g. "▶▶ 01:20 / 10:00". */
class PolyvPlayerProgressView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    PolyvHintLayout(context, attrs) {

    private var maxValue = 0

    fun setViewMaxValue(max: Int) {
        maxValue = max
    }

    /** position and total in ms; a negative position reads as 0, a zero total as the max value set. */
    fun setProgress(position: Int, total: Int, end: Boolean, forward: Boolean) {
        val length = if (total > 0) total else maxValue
        val arrow = if (forward) "▶▶" else "◀◀"
        // For example, position 700,000 with total 600,000 shows 10:00 / 10:00. maxOf keeps the
        // range valid for a negative length, since coerceIn throws on an empty range.
        showHint("$arrow ${formatPlayTime(position.coerceIn(0, maxOf(length, 0)))} / ${formatPlayTime(length)}", end)
    }
}

/*
 * Holds one centred TextView on a translucent black box. Subclasses call showHint on each change,
 * and the layout hides itself through a posted Runnable that each new hint replaces.
 */
package com.example.polyv_sdk.player

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView

/** A short hint in the middle of the player that hides itself a moment after the last update. */
open class PolyvHintLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private val hintView = TextView(context).apply {
        setTextColor(Color.WHITE)
        // Alpha 0x99 is 153 out of 255, about 60% opaque, behind white text.
        setBackgroundColor(0x99000000.toInt())
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        // The padding is 12 dp at the sides and 6 dp above and below, so 36 and 18 px at density
        // 3.
        val padding = (12 * resources.displayMetrics.density).toInt()
        setPadding(padding, padding / 2, padding, padding / 2)
    }
    private val hideTask = Runnable { hide() }

    init {
        addView(hintView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        visibility = GONE
    }

    /** Shows text; it goes away 0.3 s after an end update, else 1 s after the last one (never with stay). */
    protected fun showHint(text: CharSequence, end: Boolean, stay: Boolean = false) {
        hintView.text = text
        visibility = VISIBLE
        // Each call first drops the pending hide, so a stream of updates keeps the hint showing
        // and only the delay of the last update counts.
        removeCallbacks(hideTask)
        if (!stay) postDelayed(hideTask, if (end) 300L else 1000L)
    }

    open fun hide() {
        removeCallbacks(hideTask)
        visibility = GONE
    }
}

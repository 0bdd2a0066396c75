/*
 * Overlay for the end of a video whose buttons all forward to one FinishPlayListener; show and
 * hide only toggle its visibility.
 */
package com.example.polyv_sdk.player

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.welvozo.dnwx.R

/** Shown when a video ends: previous, replay, next, close, and a rating of 1 (很差), 3 (一般) or 5 (很好). */
class PolyvPlayerPlayFinishView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    interface FinishPlayListener {
        fun onNext()
        fun onPrevious()
        fun onReplay()
        fun onClose()
        fun onEvaluate(level: Int)
    }

    private var finishPlayListener: FinishPlayListener? = null

    init {
        inflate(context, R.layout.polyv_player_play_finish, this)
        visibility = GONE
        onClick(R.id.polyv_finish_previous) { it.onPrevious() }
        onClick(R.id.polyv_finish_replay) { it.onReplay() }
        onClick(R.id.polyv_finish_next) { it.onNext() }
        onClick(R.id.polyv_finish_close) { it.onClose() }
        onClick(R.id.polyv_evaluate_bad) { it.onEvaluate(1) }
        onClick(R.id.polyv_evaluate_normal) { it.onEvaluate(3) }
        onClick(R.id.polyv_evaluate_good) { it.onEvaluate(5) }
    }

    /**
     * Reads the listener at click time, so one set after init still works; a click with no
     * listener does nothing.
     */
    private fun onClick(id: Int, action: (FinishPlayListener) -> Unit) {
        findViewById<android.view.View>(id).setOnClickListener { finishPlayListener?.let(action) }
    }

    fun setFinishPlayListener(listener: FinishPlayListener?) {
        finishPlayListener = listener
    }

    fun show() {
        visibility = VISIBLE
    }

    fun hide() {
        visibility = GONE
    }
}

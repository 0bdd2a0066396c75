/*
 * Tracks whether the hint is shown and whether the player is loading, so the text follows loading
 * changes only while the hint is visible.
 */
package com.example.polyv_sdk.view

import android.content.Context
import android.util.AttributeSet
import com.example.polyv_sdk.player.PolyvHintLayout

/** "2x 快进中" while a long press plays at double speed; "加载中" while the player loads meanwhile. */
class PolyvTouchSpeedLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    PolyvHintLayout(context, attrs) {

    private var shown = false
    private var loading = false

    fun show() {
        shown = true
        update()
    }

    override fun hide() {
        shown = false
        super.hide()
    }

    fun setLoading(loading: Boolean) {
        this.loading = loading
        // While hidden, the flag is only stored and takes effect at the next show.
        if (shown) update()
    }

    /**
     * Both texts are passed with stay = true and end = false.
     */
    private fun update() = showHint(if (loading) "加载中…" else "2x 快进中 ▶▶", end = false, stay = true)
}

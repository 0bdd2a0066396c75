/*
 * One cell of the lucky draw board that inflates its own layout. It shows focus by swapping its
 * bg_ly background between a selected and a normal drawable.
 */
package com.welvozo.dnwx.view.luckyturntable

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.welvozo.dnwx.R

class LuckyMonkeyPanelItemView(context: Context, attrs: AttributeSet?) :
    FrameLayout(context, attrs), PanelItem {
    init {
        inflate(context, R.layout.view_panel_item, this)
    }

    override fun setFocus(focus: Boolean) {
        // If the layout has no bg_ly, focus changes do nothing.
        findViewById<ConstraintLayout>(R.id.bg_ly)?.apply {
            setBackgroundResource(if (focus) R.drawable.ic_luck_draw_sel else R.drawable.ic_luck_draw_nor)
        }
    }
}

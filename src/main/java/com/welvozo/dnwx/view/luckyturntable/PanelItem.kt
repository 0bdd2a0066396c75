package com.welvozo.dnwx.view.luckyturntable

/**
 * Lets the panel toggle a cell's highlight without knowing its view type.
 */
interface PanelItem {
    fun setFocus(focus: Boolean)
}

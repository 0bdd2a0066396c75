/*
 * Multiplies dp by the system density and adds 0.5 before truncating, so 10 dp at density 2.75
 * gives 28 pixels.
 */
package com.app.utils

import android.content.res.Resources

/**
 * Converts dp to whole pixels with the screen density.
 */
object DensityUtils {

    fun dp2px(dp: Number): Int = (dp.toFloat() * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

    fun dpToPx(dp: Number): Int = dp2px(dp)
    fun dip2px(dp: Number): Int = dp2px(dp)
    fun dp(dp: Number): Int = dp2px(dp)
}

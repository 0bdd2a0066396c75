/*
 * Formats millisecond play positions; for example, 3,725,000 gives 1:02:05 and 80,000 gives 01:20.
 */
package com.example.polyv_sdk.util

/** ms as "mm:ss", or "h:mm:ss" from one hour. */
fun formatPlayTime(ms: Int): String {
    val seconds = maxOf(ms, 0) / 1000
    val h = seconds / 3600
    val m = seconds % 3600 / 60
    val s = seconds % 60
    return if (h > 0) "%d:%02d:%02d".format(h, m, s) else "%02d:%02d".format(m, s)
}

/*
 * Pairs a count, held as a String, with a list of LikeList entries.
 */
package com.welvozo.dnwx.bean

data class LikeBean(
    val count: String,
    val list: List<LikeList>
)

/*
 * Holds a news count as a String, re_read_count as an Int, and a list of NewsList items.
 */
package com.welvozo.dnwx.bean

data class NewsBean(
    val re_read_count: Int,
    val count: String,
    val list: List<NewsList>
)

/*
 * is_attention, post_count and attention_count are var, so they can change without copy(), while
 * the other fields stay fixed.
 */
package com.welvozo.dnwx.bean

data class HotTopicList(
    val theme_id: String,
    val name: String,
    val img: String,
    val desc: String,
    var is_attention: Boolean,
    var post_count: Int,
    var attention_count: Int
)

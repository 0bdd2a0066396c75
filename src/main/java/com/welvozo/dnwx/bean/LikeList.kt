/*
 * Holds one post entry: author, board, theme, counters and an image list. Most values, including
 * the counts and the flags, are stored as strings.
 */
package com.welvozo.dnwx.bean

/**
 * Only is_like can be reassigned, and only theme_name may be null; equality and copy cover every
 * listed field.
 */
data class LikeList(
    val like_id: String,
    val collect_time: String,
    val post_id: String,
    val nickname: String,
    val type: Int,
    val cover: String,
    val student_id: String,
    val headPhoto: String,
    val isTop: String,
    val title: String,
    val content: String,
    val plate_id: String,
    val plate_name: String,
    val theme_id: String,
    val theme_name: String?,
    val is_attention: String,
    val like_count: String,
    var is_like: Boolean,
    val collect_count: String,
    val is_collect: String,
    val comment_count: String,
    val create_time: String,
    val imgs: List<String>
)

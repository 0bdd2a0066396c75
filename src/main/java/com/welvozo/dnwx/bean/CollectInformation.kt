package com.welvozo.dnwx.bean

/**
 *描述：收藏的资讯
 */
data class CollectInformation(
    val article_id: String,
    val article_code: String,
    val cover: String,
    val name: String,
    val digest: String,
    val click_count: String,
    val collect_time: String,
    val like_count: String,
    val is_like: Boolean,
    var isSelect: Int = 0
)

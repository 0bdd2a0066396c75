/*
 * Only cover may be null; like_count and isLike are var, so they can change in place after
 * creation.
 */
package com.welvozo.dnwx.bean

data class InformationArticle(
    val article_id: String,
    val name: String,
    val cover: String?,
    val click_count: String,
    val show_time: String,
    var like_count: Int,
    var isLike: Boolean
)

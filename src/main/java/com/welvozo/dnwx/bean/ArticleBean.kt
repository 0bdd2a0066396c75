/*
 * Immutable record of an article's title, code and id strings.
 */
package com.welvozo.dnwx.bean

data class ArticleBean(
    val title: String,
    val article_code: String,
    val article_id: String,
)

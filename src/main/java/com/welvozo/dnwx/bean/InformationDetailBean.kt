package com.welvozo.dnwx.bean

/**
 * 最新资料 详情
 */
data class InformationDetailBean(
        val categor_id: String,
        val category_code: String,
        val article_code: String,
        val article_id: String,
        val title: String,
        val cover: String,
        val source: String,
        val time: String,
        val click_count: String,
        val content: String?,

        val tags: List<String>,
        val isLike: String,
        val isCollect: Boolean,
        val preArticle: ArticleBean?,
        val nextArticle: ArticleBean?
)

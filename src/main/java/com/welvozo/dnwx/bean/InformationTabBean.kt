package com.welvozo.dnwx.bean

/**
 * 最新资料 标签
 */
data class InformationTabBean(
        val article_category_id: String,
        val article_category_code: String,
        val article_category_name: String
)

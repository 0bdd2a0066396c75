package com.welvozo.dnwx.bean

/**
 *描述：收藏的产品
 */
data class CollectProductList(
    val product_id: String,
    val name: String,
    val img: String,
    val course_count: String,
    val time: String,
    val is_purchased: String,
    var isSelect: Int = 0
)

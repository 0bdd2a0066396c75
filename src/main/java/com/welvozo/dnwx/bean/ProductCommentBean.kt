/*
 * Pairs a count, kept as a String, with ProductCommentList entries.
 */
package com.welvozo.dnwx.bean

data class ProductCommentBean(
    val count: String,
    val list: List<ProductCommentList>
)

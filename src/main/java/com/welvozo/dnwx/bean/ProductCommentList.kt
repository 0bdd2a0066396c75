/*
 * Holds one comment record with a Float grade and String time.
 */
package com.welvozo.dnwx.bean

data class ProductCommentList(
    val id: String,
    val name: String,
    val img: String,
    val grade: Float,
    val content: String,
    val time: String
)

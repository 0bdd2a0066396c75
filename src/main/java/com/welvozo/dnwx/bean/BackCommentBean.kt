/*
 * Pairs a count held as text with a mutable comment list.
 */
package com.welvozo.dnwx.bean

data class BackCommentBean(
    val count: String,
    val list: MutableList<BackCommentList>
)

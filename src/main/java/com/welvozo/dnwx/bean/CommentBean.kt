/*
 * Pairs a count, held as a string, with a list of CommentListBean entries.
 */
package com.welvozo.dnwx.bean

data class CommentBean(
    val count: String,
    val list: List<CommentListBean>
)

/*
 * Pairs a count, stored as a String, with its list of ReplyList entries.
 */
package com.welvozo.dnwx.bean

data class ReplyBean (
    val count: String,
    val list: List<ReplyList>
)

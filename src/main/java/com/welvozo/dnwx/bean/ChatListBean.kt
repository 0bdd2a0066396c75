/*
 * Immutable chat list entry holding sender details, content, type codes, a time value and an
 * is_mine flag.
 */
package com.welvozo.dnwx.bean

data class ChatListBean(
    val id: String,
    val username: String?,
    val avatar: String,
    val msg_type: Int,
    val type: Int,
    val content: String,
    val time: Long,
    val is_mine: Boolean
)

package com.welvozo.dnwx.bean

import java.io.Serializable

/**
 * 聊天室消息
 */
data class ChatBean(
    val id: String?,
    val rid: String?,
    var data: String,
    val user: ChatUser?,
    var code: Int?,
    var  event: Int,
    val time: Long?,
    var  type: Int,
    var showTime: Boolean = true) : Serializable

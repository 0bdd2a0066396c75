package com.welvozo.dnwx.bean

import java.io.Serializable

/**
 * 聊天验证用户信息
 */
data class ChatUser(val uid: String?, val nick: String, val pic: String?, val user_type: Int) : Serializable

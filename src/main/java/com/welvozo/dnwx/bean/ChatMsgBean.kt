/*
 * Pairs a count kept as a String with a list of ChatListBean entries.
 */
package com.welvozo.dnwx.bean

data class ChatMsgBean(
   val count: String,
   val list: List<ChatListBean>
)

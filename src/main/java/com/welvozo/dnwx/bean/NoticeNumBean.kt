package com.welvozo.dnwx.bean

data class NoticeNumBean(
    val sys_unread_count: String,
    val sns_unread_count: Int,
    val total_unread_count: String,
    val sns_unread_msg_info: CommunityNotice
)

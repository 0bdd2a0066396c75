package com.welvozo.dnwx.bean

data class NoticeBean(
    val notice_id: String,
    val notice_title: String,
    val notice_content: String,
    val notice_time: String,
    val is_read: Boolean,
    var isSelect:Int=0
)

package com.welvozo.dnwx.bean

data class NewsList(
    val id: String,
    val is_read: Boolean,
    val send_time: String,
    val nickname: String,          // 用户昵称
    val student_id: String,               // 学号
    val headPhoto: String,           // 图片
    val comment: String,
    val operate_type: Int,
    val post_type: Int,
    val post_id: String,
    val post_title: String,
    val post_content: String,
    val reply_comment: String,
    val reply_comment_is_deleted: Boolean,
    val comment_is_deleted: Boolean

)

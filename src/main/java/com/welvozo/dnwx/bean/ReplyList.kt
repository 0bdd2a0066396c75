/*
 * Holds one reply record, combining the reply's author, time and content with its post's id,
 * title, content and type, plus two deletion flags.
 */
package com.welvozo.dnwx.bean

data class ReplyList(
    val id: String,
    val student_id: String,
    val headPhoto: String,
    val nickname: String,
    val reply_name: String,
    val time: String,
    val content: String,
    val post_id: String,
    val title: String,
    val post_content: String,
    val comment_type: Int,
    val reply_content: String,
    val post_type: Int,
    val reply_comment_is_deleted: Boolean,
    val is_deleted: Boolean
)

/*
 * One author entry; only is_attention and attention_count can be reassigned.
 */
package com.welvozo.dnwx.bean

data class AuthorList(
    val id: String,
    val nickname: String,
    val head_photo: String,
    var is_attention: Boolean,
    val post_count: String,
    var attention_count: Int,
    val comment_count: String
)

/*
 * Serializable data holder whose fields are all var, so its ids, flags and counts can change in
 * place.
 */
package com.welvozo.dnwx.bean

import java.io.Serializable

data class ResultInvitationBean(
    var post_id: String,
    var student_id: String,
    var is_attention: Boolean,
    var is_collect: Boolean,
    var comment_count: Int,
    var like_count: Int,
    var is_like: Boolean
) : Serializable

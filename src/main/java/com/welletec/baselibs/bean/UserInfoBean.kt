/*
 * User profile record; only head_photo and sex are var, so only they can change in place, and
 * data-class equality and copy span all seventeen fields.
 */
package com.welletec.baselibs.bean

data class UserInfoBean(
    val id: String,
    val code: String,
    var head_photo: String?,
    val nickname: String?,
    var sex: Int,
    val signature: String?,
    val name: String?,
    val phone: String,
    val email: String?,
    val is_adult_grade: Boolean,
    val fans_count: Int,
    val attention_count: Int,
    val collect_count: Int,
    val post_count: Int,
    val is_bind: Boolean,
    val wx_nick_name: String?,
    val wx_head_url: String
)

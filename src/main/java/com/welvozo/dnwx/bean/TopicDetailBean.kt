/*
 * Topic value whose only var is is_attention, so it can be flipped in place; all counts are kept
 * as strings.
 */
package com.welvozo.dnwx.bean

data class TopicDetailBean(
    val theme_id: String,
    val name: String,
    val desc: String,
    val img: String,
    var is_attention: Boolean,

    val post_count: String,
    val attention_count: String,
    val post_students: List<TopicStudent>,
    val post_student_count: String
)

/*
 * Immutable record of one studied course node with its play code and timing values; only node_name
 * may be null.
 */
package com.welvozo.dnwx.bean

data class LearnRecordDetailBean(
    val course_id: String,
    val lecture_type: Int,
    val course_name: String,
    val dir_name: String,
    val node_id: String,
    val node_name: String?,
    val play_code: String,
    val node_time: Int,
    val study_time: Int,
    val study_num: String,
    val history_time: String
)

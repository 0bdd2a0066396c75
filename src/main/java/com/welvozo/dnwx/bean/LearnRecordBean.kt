/*
 * Holds one learning record: course and node details, duration and time text, and node and study
 * counts.
 */
package com.welvozo.dnwx.bean

/**
 * Of all fields, only node_name accepts null.
 */
data class LearnRecordBean(
    val course_id : String,
    val course_img : String,
    val course_name: String,
    val node_id : String,
    val node_name: String?,
    val course_long_str : String,
    val study_time_str : String,
    val node_num : Int,
    val study_num : Int,
    val history_time : String,
    val lecturetype_val : Int,
)

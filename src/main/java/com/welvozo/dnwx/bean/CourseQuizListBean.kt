/*
 * Holds one question's display fields as read-only strings, plus a mutable isSelect marker
 * defaulting to 0.
 */
package com.welvozo.dnwx.bean

data class CourseQuizListBean(
    val question_id: String,
    val course_id: String,
    val chapter_id: String,
    val course_name: String,
    val chapter_name: String,
    val course_img: String,
    val question_content: String,
    val feedback_content: String,
    val question_time: String,
    val feedback_count: String,
    val questioner: String,
    val questioner_img: String,
    var isSelect: Int = 0
)

/*
 * Data holder for one question-and-feedback entry with its course and chapter references; every
 * field is a String except the selection flag.
 */
package com.welvozo.dnwx.bean

data class MyAnswerListBean (
    val feedback_id: String,
    val head_photo: String,
    val nickname: String,
    val question_content: String,
    val question_time: String,
    val feedback_content: String,
    val feedback_time: String,
    val course_id: String,
    val course_name: String,
    val chapter_id: String,
    val chapter_name: String,
    val feedback_photo: String,
    var isSelect:Int = 0
)

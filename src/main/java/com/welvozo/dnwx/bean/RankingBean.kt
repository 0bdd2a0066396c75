/*
 * Holds one ranking row: student id, grade, nickname, image URL and topic count.
 */
package com.welvozo.dnwx.bean

data class RankingBean(
    val stu_id: String,
    val grade_no: Int,
    val nick_name: String,
    val img_url: String,
    val topic_count: String
)

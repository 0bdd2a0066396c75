package com.welvozo.dnwx.bean

/**
 * 智能练习 科目
 */
data class IntellectPractice(
        val point_id: String,
        val point_code: String,
        val subject_id: String,
        val exam_channel: String,

        val name: String,
        val remark: String,
        val total_count: String

)

package com.welvozo.dnwx.bean

/**
 * 智能练习 科目
 */
data class IntellectPracticeBean(
    val random_count: String,
    val count: String,
    val list: List<IntellectPractice>
)

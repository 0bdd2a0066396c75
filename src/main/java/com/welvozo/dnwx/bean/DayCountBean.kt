/*
 * Carries a subject name with its day and count totals as strings.
 */
package com.welvozo.dnwx.bean

data class DayCountBean(
    val subject_name: String,//科目名称
    val total_days: String,
    val total_count: String
)

/*
 * Study totals: record_time is an Int, while every count field is held as a String.
 */
package com.welvozo.dnwx.bean

data class LearnStatisticsBean(
    val record_time: Int,
    val record_num: String,
    val note_num: String,
    val query_num: String,
    val evaluation_num: String,
    val sheet_num: String
)

/*
 * Summary statistics of an exam report, held in ExamReportBean.statistics; only right_rate and
 * score are numeric, the rest Strings.
 */
package com.welvozo.dnwx.bean

import java.math.BigDecimal

data class ExamReport(
    val right_rate: BigDecimal,
    val right_count: String,
    val done_count: String,
    val done_rate: String,
    val total_count: String,
    val total_time: String,
    val answer_count: String,
    val hightest_right_rate: String,
    val avg_right_rate: String,
    val score: Float,
    val time: String,
    val kg_count: String
)

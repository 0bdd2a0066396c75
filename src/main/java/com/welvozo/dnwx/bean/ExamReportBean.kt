/*
 * Top-level exam report, joining paper details with ExamReport statistics and per-category
 * ExamReportAnswer groups.
 */
package com.welvozo.dnwx.bean

data class ExamReportBean(
    val paper_id: String,
    val paper_name: String,
    val exam_minute: Int,
    val report_type: Int,
    val statistics: ExamReport,
    val result_list: List<ExamReportAnswer>
)

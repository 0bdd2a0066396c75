/*
 * Groups the answered items of one category, as listed in ExamReportBean.result_list.
 */
package com.welvozo.dnwx.bean

data class ExamReportAnswer(
    val category_value: String,
    val category_name: String,
    val item_list: List<ExamItemAnswer>
)

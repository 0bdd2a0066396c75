/*
 * Groups overall report totals with two lists of weekly report entries.
 */
package com.welvozo.dnwx.bean

data class AssessReportBean(val statistics:TotalReport, val five_Day_list: List<WeekReport>, val five_times_list: List<WeekReport>)

/*
 * Carries overall report figures, with every count, rate and time kept as a String.
 */
package com.welvozo.dnwx.bean

data class TotalReport(
        val right_rate: String,
        val right_count: String,
        val total_count: String,
        val total_time: String,
        val total_day: String,
        val grade_no: String,
        val kg_count: String)

/*
 * Weekly study data: Float lists for last_week and this_week, plus String summaries and course
 * names.
 */
package com.welvozo.dnwx.bean

data class LearnWeeklyBean(
    val last_week: List<Float>,
    val this_week: List<Float>,
    val last_study_time: String,
    val done_topic_count: String,
    val hour: String,
    val course_name: List<String>
)

/*
 * Pairs a count string with a list of question entries.
 */
package com.welvozo.dnwx.bean

data class CourseQuizBean(
    val count: String,
    val list: List<CourseQuizListBean>
)

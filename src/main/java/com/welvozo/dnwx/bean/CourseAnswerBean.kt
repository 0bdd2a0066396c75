/*
 * Pairs a count, held as a string, with a list of answer entries.
 */
package com.welvozo.dnwx.bean

data class CourseAnswerBean(val count: String, val list: List<CourseAnswerListBean>)

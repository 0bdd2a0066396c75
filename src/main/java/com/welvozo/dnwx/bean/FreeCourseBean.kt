/*
 * Pairs a count with a list of FreeCourseList entries.
 */
package com.welvozo.dnwx.bean

data class FreeCourseBean(
    val count: Int,
    val list: List<FreeCourseList>
)

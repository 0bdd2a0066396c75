/*
 * One free course entry: id, name, description, image and study count, all Strings.
 */
package com.welvozo.dnwx.bean

data class FreeCourseList(
    val id: String,
    val name: String,
    val desc: String,
    val img: String,
    val study_count: String
)

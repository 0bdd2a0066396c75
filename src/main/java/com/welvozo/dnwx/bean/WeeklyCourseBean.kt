/*
 * Holds one course's id and name, both kept as plain strings.
 */
package com.welvozo.dnwx.bean

data class WeeklyCourseBean(
        val course_id: String,
        val course_name: String
)

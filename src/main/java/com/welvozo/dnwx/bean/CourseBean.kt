/*
 * A Serializable data class with a string course_id, a name and an integer type.
 */
package com.welvozo.dnwx.bean

import java.io.Serializable

data class CourseBean(val course_id: String, val name: String, val type: Int) : Serializable

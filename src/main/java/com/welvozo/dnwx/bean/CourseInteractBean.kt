/*
 * An immutable holder of five non-null strings, which gets value equality and copy from being a
 * data class.
 */
package com.welvozo.dnwx.bean

data class CourseInteractBean(val nickname: String, val head: String, val course: String, val content: String, val time: String)

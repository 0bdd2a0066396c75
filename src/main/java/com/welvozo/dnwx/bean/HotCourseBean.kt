/*
 * Holds three immutable strings (id, name and img) with data-class equality and copy().
 */
package com.welvozo.dnwx.bean

data class HotCourseBean(val id: String, val name: String, val img: String)

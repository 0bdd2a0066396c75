/*
 * Groups CourseBean entries under an id and name, declared Serializable.
 */
package com.welvozo.dnwx.bean

import java.io.Serializable

data class ProductCourseBean(
    val id: String,
    val name: String,
    val list: List<CourseBean>
) : Serializable

/*
 * Holds one course outline together with its directory entries as a nested list.
 */
package com.welvozo.dnwx.bean

/**
 * Not marked Serializable, unlike the two product beans.
 */
data class ProductOutlineBean(
    val id: String,
    val course_name: String,
    val course_desc: String,
    val course_img: String,
    val course_type: Int,
    val course_content: String,
    val state: Int,
    val preview_type: Int,
    val directory_list: List<CourseList>
)

/*
 * Immutable holder for one course entry; every field, even counts and ids, is a String.
 */
package com.welvozo.dnwx.bean

data class MyCourseBean(
    val course_state: String,
    val product_id: String,
    val course_id: String,
    val course_img: String,
    val course_name: String,
    val collection_time: String,
    val intro: String,
    val node_num: String,
    val node_id: String,
    val play_code: String
)

package com.welvozo.dnwx.bean

/**
 * 收藏的课程
 */
data class CollectCourseBean(
    val product_gid: String,
    val course_id: String,
    val course_img: String,
    val course_name: String,
    val collection_time: String,
    val intro: String,
    val node_num: String,
    val node_id: String,
    val lectureType: Int,
    val play_code: String,
    var isSelect: Int = 0

)

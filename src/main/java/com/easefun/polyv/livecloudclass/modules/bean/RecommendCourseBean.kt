package com.easefun.polyv.livecloudclass.modules.bean

/**
 * One recommended product; prices are kept as the server's text.
 */
data class RecommendCourseBean(
    val id: String,
    val img: String,
    val name: String,
    val desc: String,
    val sprice: String,
    val oprice: String
)

package com.welvozo.dnwx.bean

import com.easefun.polyv.livecloudclass.modules.bean.FileBean

import java.util.ArrayList

/**
 * Image, subject, last study node and course_data may be null; course_data is a mutable
 * java.util.ArrayList.
 */
data class StudyCourseBean(
    val course_id: String, // ID
    val cours_name: String, // 课程名称
    val course_img: String?, // 课程图片地址
    val cours_type: Int, // 课程类型
    val cours_downloadurl: String, // 课程播放地址
    val cours_state: Int, // 状态
    val is_collect: Boolean, // 收藏 true已收藏 false未收藏
    val subject_id: String?, //考试科目id
    val last_study_node: String?,//上次学习节点
    val expire_time: String, // 有效期
    val course_data: ArrayList<FileBean>?, // 课件资料地址
)

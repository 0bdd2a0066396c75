package com.easefun.polyv.cloudclassdemo.bean

/**
 * vid and channel are the only nullable fields; is_evaluation is a String, so compare it with "0",
 * not 0.
 */
data class CourseDetailBean(
    val course_id:String,
    val course_name:String,
    val intro:String,
    val node_id:String,//上一次视频学习id
    val node_name:String,//上一次视频学习名称
    val download_url:String,
    val lecture_type:Int,//0-单元课，1-阶段课
    val is_collect: Boolean,//是否收藏
    val is_evaluation:String,//课程评价，0-未评价
    val vid: String?,//付费课程需要的vid
    val course_state:Int,//课程状态 1未开始 2已结束 3进行中 4已过期
    val is_expired: Boolean,//是否过期
    val channel: String?,//有直播 需要的回看channellId
    val is_live:Boolean//是否直播课程
    )

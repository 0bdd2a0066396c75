/*
 * Plain data holder for one live-broadcast chapter entry, with only the members a Kotlin data
 * class generates.
 */
package com.welvozo.dnwx.bean

/**
 * Only play_code is nullable, so every other field must be non-null when this is constructed.
 */
data class ZBChapterList(
    //节点id
    val node_id:String,
    //节点名称
    val node_name:String,
    val course_name:String,
    //直播时间
    val date:Long,
    //开始时间
    val date_from:String,
    //结束时间
    val date_to:String,
    //原结束时间
    val date_end:Long,
    //推流地址
    val play_code:String?,
    val is_live:Boolean,
    //是否已签到
    val is_attendance:Boolean,
    val download_url:String,
    val teacher:String,
    val teacher_photo:String,
    val course_id:String,
    //是否课程收藏(直播)
    val is_collect:Boolean,
    //直播状态
    val cours_state:Int,
)

package com.easefun.polyv.cloudclassdemo.bean

/**
 * 课程大纲
 */
data class ChapterList(
    val node_id:String,
    val node_name:String,
    val date:String,//日期
    val date_from:String,//日期
    val date_to:String,//日期
    val teacher:String,//讲师名称
    val node_downloadurl:String,//多码率下载地址
    val play_code: String,//播放vid
    val is_live:Boolean,//是否直播
    val is_attendance:Boolean,
    val long_second:Int,
    var is_select:Boolean = false

)

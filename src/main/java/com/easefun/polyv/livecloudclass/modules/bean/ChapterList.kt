package com.easefun.polyv.livecloudclass.modules.bean

/**
 * 直播详情class
 */
data class ChapterList(
        val node_id: String,
        val node_name: String,
        val date: Long,
        val date_from: String,
        val date_to: String,
        val teacher: String,

        val node_downloadurl: String?,//直播间地址
        val play_code: String?,//观看码

        val is_live: Boolean,//是否是直播
        val is_attendance: Boolean,//签到 切换

        val long_second: Int,
        val duration: Int,
        val course_name: String,
        val date_end: Long,
        val download_url: String?,
        val teacher_photo: String,
        val course_id: String,
        val is_collect: Boolean,
        val cours_state: Int,
        val sort: Int,
        val course_img: String,
        val other_data: List<FileBean>,
        var chapter_name: String,

        var is_select: Boolean = false,//是否选中
        var is_download: Boolean = false//是否 下载
)

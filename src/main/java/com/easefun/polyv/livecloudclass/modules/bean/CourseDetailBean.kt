/*
 * Immutable record of one course node's details, with snake_case property names. The download
 * link, video id, channel, image, replay channel and attached files may be null. All other fields
 * are required.
 */
package com.easefun.polyv.livecloudclass.modules.bean

data class CourseDetailBean(
        val course_id:String,
        val course_name:String,
        val intro:String,
        val node_id:String,
        val node_name:String,
        val download_url: String?,
        val lecture_type:Int,
        val is_collect:Boolean,
        val is_evaluation:String,
        val vid:String?,
        val course_state:Int,
        val is_expired:Boolean,
        val channel: String?,
        val is_live:Boolean,
        val start_time: Long,
        val timestamp: Long,
        val course_img:String?,
        val pid:String?,//直播回播 的 频道id
        val other_data:List<FileBean>?
)

/*
 * Holds one node's id and name, its dates, playback and download addresses, live and attendance
 * flags, and teacher details.
 */
package com.welvozo.dnwx.bean

data class ZBCalenderListBean(
    val node_id: String,
    val node_name: String,
    val date: String,//节点日期
    val date_from: String,
    val date_to: String,
    val play_code: String,//播放地址
    val is_live: Boolean,//是否直播
    val is_attendance: Boolean,//是否可签到
    val download_url: String,//下载链接
    val teacher: String,//老师名字
    val teacher_photo: String//老师头像
)

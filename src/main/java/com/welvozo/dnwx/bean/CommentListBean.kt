/*
 * Holds one course evaluation with its course, chapter and user photo details, plus a selection
 * marker kept on the item itself.
 */
package com.welvozo.dnwx.bean

/**
 * Because isSelect is a constructor var, changing it also changes equals and hashCode.
 */
data class CommentListBean(

    val course_evaluation_id: String,                   //课程评价id
    val headphoto: String,                         //用户头像
    val course_id: String,                         //课程id
    val course_name: String,                         //课程名称
    val course_img: String,                         //课程图片
    val chapter_id: String,                         //课程章id
    val chapter_name: String,                         //课程章名称
    val course_evaluation_time: String,                         //课程评价时间
    val content: String,                         //课程评价内容
    val is_collect: Boolean,                         //是否收藏
    val type: Int,                          //课程类型
    val vid: String?,                       //视频课vid
    var isSelect: Int = 0  //默认不选中

)

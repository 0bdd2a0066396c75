package com.welvozo.dnwx.bean

import java.io.Serializable

/**
 * Serializable, so every field, including nested reply_list entries, must stay Serializable;
 * reply_list may be null, so treat null as no replies.
 */
data class InvitationComment(val id: String,    //评论的id
    val create_time: String,    //评论的时间
    val student_id: String,     //评论的学生id
    val nickname: String,       //评论的昵称
    val headPhoto: String,      //评论人的头像
    var comment: String,         //评论的内容
    val reply_name: String,     //回复人的昵称
    val reply_student_id: String,   //回复话题人id
    var is_like: Boolean,          //自己是否点赞（true:是;false:否)
    var like_count: Int,             //点赞的总数
    var reply_count: Int,            // reply_count[ 本轮回复评论数]
    var reply_total_count:Int,//   reply_total_count[总回复评论数]
    var reply_list: ArrayList<InvitationComment>?,     //  子评论
    /*** 是否删除  */
    var is_deleted: Boolean, var mSelect: Int=0): Serializable

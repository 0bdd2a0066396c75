package com.welvozo.dnwx.bean

//  后台返回的评论信息
data class BackCommentList(val stu_code:String, val course_evaluation_id:String, val headphoto:String,
                      val course_id:String, val course_name:String, val course_img:String,
                      val chapter_id:String, val chapter_name:String, val course_evaluation_time:String,
                      val content:String, val grade:Float, val evaluation_name:String)

/*
 * Serializable record of one user note tied to a course node. Note image and duration may be null,
 * and isSelect is its only mutable field.
 */
package com.easefun.polyv.livecloudclass.modules.bean

import java.io.Serializable

data class MyNoteBean(
        val node_id:String,
        val note_id:String,
        val course_name:String,
        val course_img:String,
        val node_name:String,
        val note_content:String,
        val notice_time:String,
        val note_img:String?,
        val duration:Int?,
        var isSelect:Int=0//-1未选中  非-1为选中
):Serializable

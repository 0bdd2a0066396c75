/*
 * Holds one note with its course and node details; only isSelect is mutable, defaulting to 0.
 */
package com.easefun.polyv.cloudclassdemo.bean

import java.io.Serializable

data class MyNoteBean(
    val node_id: String,
    val note_id: String,
    val course_name: String,
    val course_img: String,
    val node_name: String,
    val note_content: String,
    val notice_time: String,
    var isSelect:Int = 0

) : Serializable

/*
 * Holds one practice note as text fields and implements Serializable; isSelect is the only mutable
 * field, starting at 0 unless given.
 */
package com.welvozo.dnwx.bean

import java.io.Serializable

data class PracticeNote(val note_id: String, val exam_topic_id: String, val topic_title:String, val topic_point:String,
                        val exam_channel:String,
                        val stu_answer: String, val right_rate: String, val analysis: String, val difficult_degree:String,
                        val content:String, val time:String, var isSelect:Int = 0):Serializable

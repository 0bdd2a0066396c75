/*
 * Holds one student's profile and match figures; several counts arrive as strings, while a few
 * fields are var so callers can update them in place.
 */
package com.welvozo.dnwx.bean

import java.io.Serializable

/**
 * Serializable requires every field to be serializable too, which holds for the String, Int and
 * Float fields here.
 */
data class StudentPkInfoBean(
    val nick_name: String,
    var dan_name: String,
    var star_count: Float,
    val img_url: String,
    var energy: Int,
    var residue_count: Int,
    val total_count: String,
    val win_count: String,
    val win_rate: String,
    val subject_name: String,
    val subject_id:String,
    val residue_Energy: Int,
    val topic_count: Int,
    val answer_second: Int
):Serializable

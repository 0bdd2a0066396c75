/*
 * Read-only data holder in which every field, ids and counts included, is typed as String.
 */
package com.welvozo.dnwx.bean

data class SectionBean(
    val plate_id:String,
    val img:String,
    val name:String,
    val post_count:String,
    val comment_count:String,
    val comment_student_count:String,
    val id:String,
    val count:String
)

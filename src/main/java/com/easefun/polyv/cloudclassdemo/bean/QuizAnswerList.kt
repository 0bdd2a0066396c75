/*
 * One answer entry holding photo, nickname, content and time as strings.
 */
package com.easefun.polyv.cloudclassdemo.bean

data class QuizAnswerList(
    val headphoto: String,
    val nickname: String,
    val content: String,
    val time: String
)

/*
 * Pairs a string count with a list of quiz answer entries.
 */
package com.easefun.polyv.cloudclassdemo.bean

data class QuizAnswerBean(
    val count: String,
    val list: List<QuizAnswerList>
)

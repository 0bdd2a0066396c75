/*
 * Serializable data holder for one topic entry. child_list holds more SubjectList values of the
 * same shape, so entries can nest into a tree.
 */
package com.welvozo.dnwx.bean

import java.io.Serializable

/**
 * Only the var fields (topic_no, is_collect, is_mark, stu_answer, note_content, score) can change
 * after creation, and score is 0f unless a value is given.
 */
data class SubjectList(
    val paper_id: String,
    val topic_category_id: String?,
    val category_value: Int,
    val category_name: String,
    val topic_score: String,
    val remark: String?,
    val paper_topic_id: String,
    val exam_topic_id: String,
    var topic_no: Int,
    val topic_title: String,
    val answer: List<String>,
    val analysis: String?,
    var is_collect: Boolean,
    var is_mark: Boolean,
    val exam_channel: String,
    var stu_answer: List<String>?,
    val point_name: String,
    val difficult_degree: String,
    var note_content: String?,
    val itemList: List<SubjectItemList>,
    val child_list: ArrayList<SubjectList>?,
    var score: Float = 0f,
) : Serializable

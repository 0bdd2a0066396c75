/*
 * Per-topic entry of number, mark flag and answer strings; is_correct may be null.
 */
package com.welvozo.dnwx.bean

data class TopicList(
    val topic_no: Int,
    val is_mark: Boolean,
    val is_answer: List<String>,
    val is_correct: Boolean?
)

/*
 * Immutable value record; the generated equals, hashCode and copy cover all three fields.
 */
package com.welvozo.dnwx.bean

data class ExamItemAnswer(
    val topic_no: String,
    val state: Int,
    val is_mark:Boolean,
)

/*
 * Holds one paper's fields as an immutable value; being Serializable, instances can be written
 * through Java object serialization.
 */
package com.welvozo.dnwx.bean

import java.io.Serializable

data class PaperBean(
    val paper_id: String,
    val sheet_id: String,
    val name: String,
    val paper_type: String,
    val last_topic_no: String,
    val exam_minute: String,
    val used_second: String,
    val answer_second: Int,
    val stay_second: Long,
    val topic_energy: Int,
    val remark: String
):Serializable

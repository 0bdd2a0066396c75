/*
 * Groups a replaceable list of TopicList entries under one topic type code and name.
 */
package com.welvozo.dnwx.bean

import java.util.ArrayList

data class AnswerSheetBean(
    val topic_type: Int,
    val topic_type_name: String,
    var topic_list: ArrayList<TopicList>
)

package com.welvozo.dnwx.bean

import java.io.Serializable

/**
 * isSelect and answer change after creation; new items start unselected with an empty answer.
 */
data class SubjectItemList(
    val topic_item_id: String,// 1
    val item_no: String,//答案
    val content: String,// 分享此课程给好友可以获得奖金
    val is_answer: Boolean,// false
    var isSelect:Int=0,//0、默认,    1：正确   2：错误
    var answer:String?="" //  选中的答案
) : Serializable

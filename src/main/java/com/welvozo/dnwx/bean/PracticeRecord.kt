/*
 * Describes one practice record; done_count is an Int but total_count is a String, so comparing
 * them needs a conversion first.
 */
package com.welvozo.dnwx.bean

/**
 * Every field is a val, so a record cannot change after it is built.
 */
data class PracticeRecord(val sheet_id:String, // 唯一标识
                          val paper_id: String, //试卷id
                          val paper_type:Int, // 试卷类型
                          val last_topic_no:Int, // 最后一条做题记录的标题num
                          val name: String,// 试卷名称
                          val difficult_degree: String, //试卷难度
                          val exam_minute: Int,// 答题用时
                          val right_rate: String,
                          val done_count: Int,
                          val total_count:String, // 总题数
                          val total_time: String,// 答题时间
                          val operate_type: Int,
                          val time:String)

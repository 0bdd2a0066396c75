package com.welvozo.dnwx.bean

/**
 * 描述：排行对象
 */
data class PkRankingBean(
    val stu_id: String, //用户id
    val grade_no: Int, //段位星级代码
    val nick_name: String, //昵称
    val img_url: String, //头像
    val dan_name: String, //段位名称
    val star_count: Float, //星级数
    val total_count: String, //场次
    val win_count: String, //胜场次数
    val win_rate: Float //胜率
)

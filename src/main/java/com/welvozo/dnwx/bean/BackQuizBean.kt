package com.welvozo.dnwx.bean

//   后台返回的考试成绩
data class BackQuizBean(
    val count: String,
    val list: List<BackQuizList>
)

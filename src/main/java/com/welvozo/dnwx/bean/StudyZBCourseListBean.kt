package com.welvozo.dnwx.bean

import com.easefun.polyv.livecloudclass.modules.bean.ChapterList

/**
 * Desc : 直播返回数据类
 */
data class StudyZBCourseListBean(val new_Live: ChapterList?,//new_Live课程播放对象（此对象为null则无最新课程）

    val live_course:List<ChapterList>//chapter课程对象列表

)

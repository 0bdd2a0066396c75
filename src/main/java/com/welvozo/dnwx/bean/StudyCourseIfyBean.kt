/*
 * Data holder that groups StudyCourseBean entries into three separate course lists.
 */
package com.welvozo.dnwx.bean

data class StudyCourseIfyBean(
    val zbCourseList:List<StudyCourseBean>,//直播课列表
    val lbCourseList:List<StudyCourseBean>,//录播课列表
    val msCourseList:List<StudyCourseBean>,//面授课列表
)

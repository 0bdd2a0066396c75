/*
 * Chapter name with its mutable node list and a false-by-default selection flag.
 */
package com.easefun.polyv.livecloudclass.modules.bean

data class StudyLBCourseListBean(
    val chapter_name: String,
    val node_data: MutableList<ChapterList>,
    var is_select: Boolean = false
)

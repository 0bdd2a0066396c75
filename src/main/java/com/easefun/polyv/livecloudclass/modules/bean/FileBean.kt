/*
 * Serializable attachment record of id, name and url, as listed in CourseDetailBean.other_data.
 */
package com.easefun.polyv.livecloudclass.modules.bean

import java.io.Serializable

data class FileBean(
        val id:String,
        val name:String,
        val url:String
):Serializable

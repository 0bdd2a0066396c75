/*
 * Describes one community section with its name, image and pinned flag, and is Serializable so it
 * can be passed whole.
 */
package com.welvozo.dnwx.bean

import java.io.Serializable

data class CommunityPlateBean(
    val plate_id: String,       //板块id
    val name: String,           //板块名称
    val is_show: Boolean,       //判断是否置顶
    val img: String             //图片地址
) :Serializable

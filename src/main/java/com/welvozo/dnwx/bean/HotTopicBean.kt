package com.welvozo.dnwx.bean

/**
 * @Description: 热门话题Bean类
 */
data class HotTopicBean(val count: String, val list: MutableList<HotTopicList>)

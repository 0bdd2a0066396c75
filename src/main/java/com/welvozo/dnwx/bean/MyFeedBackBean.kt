/*
 * Holds a feedback count, kept as a String, with a list of MyFeedBackList entries.
 */
package com.welvozo.dnwx.bean

data class MyFeedBackBean(
    val count: String,
    val list: List<MyFeedBackList>
)

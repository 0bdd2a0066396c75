/*
 * Describes one feedback entry; images and reply content may be null, but reply_time may not.
 */
package com.welvozo.dnwx.bean

data class MyFeedBackList(
    val id: String,
    val feedback_type: String,
    val feedback_content: String,
    val feedback_time: String,
    val feedback_imgs: List<String>?,
    val reply_content: String?,
    val reply_time: String
)

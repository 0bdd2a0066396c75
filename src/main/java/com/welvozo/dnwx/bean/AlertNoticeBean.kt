/*
 * Serializable value pairing an image URL with a post id string.
 */
package com.welvozo.dnwx.bean

import java.io.Serializable

data class AlertNoticeBean(
    val img_url: String,
    val post_id: String
) : Serializable

/*
 * Holds one practice category whose mutable select flag defaults to 1.
 */
package com.welvozo.dnwx.bean

import java.io.Serializable

data class PracticeTypeBean(
    val topic_category_type: String,
    val category_value: String,
    val category_name: String,//名字
    var select: Int = 1
) : Serializable

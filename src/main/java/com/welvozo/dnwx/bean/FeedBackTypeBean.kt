/*
 * Immutable name and value pair describing one feedback type.
 */
package com.welvozo.dnwx.bean

data class FeedBackTypeBean(
    val name: String,
    val value: String
)

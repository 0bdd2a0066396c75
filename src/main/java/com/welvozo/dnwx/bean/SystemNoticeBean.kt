/*
 * Serializable, read-only notice with title, content, a forced-exit flag and an Int sort value.
 */
package com.welvozo.dnwx.bean

import java.io.Serializable

data class SystemNoticeBean(
    val id: String,
    val title: String,
    val content: String,
    val is_forced_exit: Boolean,
    val show_sort: Int
) : Serializable

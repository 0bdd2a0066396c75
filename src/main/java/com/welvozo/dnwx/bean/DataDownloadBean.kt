/*
 * Describes a named node whose play_code and id may be null, with mutable type and flags.
 */
package com.welvozo.dnwx.bean

data class DataDownloadBean(
    val node_name: String,//名称
    val node_id: String,//ID
    val play_code: String?,
    var file_type: Int = 0,
    val id: String? = null,
    var is_select: Boolean = false,
    var is_download: Boolean = false
)

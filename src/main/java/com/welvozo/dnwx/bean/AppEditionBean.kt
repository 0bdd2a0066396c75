/*
 * Serializable version record whose file_md5 is nullable, so readers must handle its absence.
 */
package com.welvozo.dnwx.bean

import java.io.Serializable

data class AppEditionBean(
    val version_number: String,
    val download_link: String,
    val isForcedRenewal: Boolean,
    val remark: String,
    val file_md5: String?
):Serializable

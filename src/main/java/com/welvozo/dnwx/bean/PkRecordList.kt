/*
 * Holds one entry of PkRecordBean's list as an immutable value.
 */
package com.welvozo.dnwx.bean

data class PkRecordList(
    val pk_id: String,
    val pk_type: Int,
    val dan_name: String,
    val star_count: Float,
    val pk_result: Int,
    val energy: Int,
    val pk_time: String
)

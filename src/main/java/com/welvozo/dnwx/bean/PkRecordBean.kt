package com.welvozo.dnwx.bean

/**
 * 描述：pk记录
 */
data class PkRecordBean(
    val count: String,
    val list: List<PkRecordList>
)

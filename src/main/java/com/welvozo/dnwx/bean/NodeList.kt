package com.welvozo.dnwx.bean

data class NodeList(
    val node_id: String,                   // 节点id
    val node_name: String,                 // 节点名称
    val vid: String?,
    val startTime: String,                // 开始时间
    val endTime: String     //结束时间
)

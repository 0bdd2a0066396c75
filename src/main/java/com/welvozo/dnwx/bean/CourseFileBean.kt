/*
 * Pairs a node id and node name with a download URL string.
 */
package com.welvozo.dnwx.bean

data class CourseFileBean(val node_id: String, val node_name: String, val download_url: String)

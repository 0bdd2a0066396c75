/*
 * Groups a directory id and name with its nested list of NodeList entries.
 */
package com.welvozo.dnwx.bean

data class CourseList(val directory_id: String, val directory_name: String, val node_list: List<NodeList>)

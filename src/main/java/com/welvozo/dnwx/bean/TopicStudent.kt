/*
 * Holds a student's id, name and head photo as strings.
 */
package com.welvozo.dnwx.bean

data class TopicStudent(val id: String, val name: String, val headPhoto: String)

/*
 * One answer entry, where headphoto alone may be null and the other three strings are required.
 */
package com.welvozo.dnwx.bean

data class CourseAnswerListBean(val headphoto: String?, val nickname: String, val content: String, val time: String)

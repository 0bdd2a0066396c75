/*
 * Immutable value of a time string, two integer counts and a float completion figure.
 */
package com.welvozo.dnwx.bean

data class TargetRemindBean(
    val reminder_time: String,
    val total_minutes_long: Int,
    val completion: Float    ,
    val study_time: Int
)

/*
 * Records one sign-in, keeping its date parts and integral as strings.
 */
package com.welvozo.dnwx.bean

data class DaySign(
    val sign_time: String,//签到时间
    val year: String,
    val month: String,
    val day: String,
    val sign_integral: String//签到积分
)

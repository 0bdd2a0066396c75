package com.welvozo.dnwx.bean

/**
 * Counts and the signed-today flag are strings; callers must parse them.
 */
data class SignInRecordBean(
    val integral: String, // 总积分
    val sign_days: String, // 累计签到天数
    val is_today_sign: String, // 是否已经签到
    val today_sign_integral: String, // 用户当日签到获得积分
    val day_list: List<DaySign> // 每日签到情况
)

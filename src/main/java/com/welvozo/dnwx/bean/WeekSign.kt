/*
 * Records one sign time string and whether signing happened at that time.
 */
package com.welvozo.dnwx.bean

data class WeekSign(val sign_time: String, val is_sign: Boolean)

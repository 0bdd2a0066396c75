/*
 * Read-only data holder of String fields and one Boolean, plus a list of WeekSign entries.
 */
package com.welvozo.dnwx.bean

data class SignInBean(
    val back_img:String,
    val word_img:String,
    val wisdom:String,
    val is_sign_remind:Boolean,
    val sign_streak:String,
    val sign_days:String,
    val integral:String,
    val week_list:List<WeekSign>
)

/*
 * Holds six strings for a WeChat payment, its sign included, all kept as text.
 */
package com.welvozo.dnwx.bean

data class WeChatPayBean(val appid: String,
                         val partnerid: String,
                         val prepayid: String,
                         val noncestr: String,
                         val timestamp: String,
                         val sign: String)

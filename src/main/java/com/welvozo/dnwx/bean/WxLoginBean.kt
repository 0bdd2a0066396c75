/*
 * Carries login results with phone, key, openid and token; Serializable lets Java serialization
 * write it.
 */
package com.welvozo.dnwx.bean

import java.io.Serializable

data class WxLoginBean(val is_bind: Boolean, // true 已绑定,false未绑定
                       val phone: String,
                       val md5key: String,
                       val openid: String,
                       val token: String
                       ) : Serializable

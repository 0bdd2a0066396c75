/*
 * Holds one product's full detail record as immutable fields, with prices and time values kept as
 * strings and purchase and collection status kept as flags.
 */
package com.welvozo.dnwx.bean

import java.io.Serializable

/**
 * Implements Serializable so a whole instance can go through Java serialization; every field is a
 * String, Int or Boolean, which are serializable too.
 */
data class ProductDetailBean(
    val id: String,
    val img: String,
    val name: String,
    val desc: String,
    val oprice: String,
    val sprice: String,
    val indate_type: Int, //有效期类型
    val expire_time: String, //过期时间
    val expire_days: String, //有效天数
    val total_hour: String,
    val content: String,
    val category_name: String,
    val pid: String,
    val purchased_count: String,
    val is_purchased: Boolean,//是否已购
    val is_collected: Boolean
) : Serializable

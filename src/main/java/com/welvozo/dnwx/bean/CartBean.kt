/*
 * Models one cart entry with its prices, quantity and expiry details.
 */
package com.welvozo.dnwx.bean

import java.math.BigDecimal

/**
 * isSelect alone is mutable and defaults to 0; sprice is a BigDecimal while oprice stays a String.
 */
data class CartBean(
    val id: String,
    val pid: String,
    val name: String,
    val img: String,
    val state: String,
    val oprice: String,
    val sprice: BigDecimal,
    val qty: String,
    val time: String,
    val indate_type: Int,
    val expireTime: String,
    val expireDays: String,
    var isSelect: Int = 0
)

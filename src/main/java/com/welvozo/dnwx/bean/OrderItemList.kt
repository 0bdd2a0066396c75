/*
 * Holds one order line: product, prices, quantity and expiry fields, all kept as strings except
 * indate_type.
 */
package com.welvozo.dnwx.bean

data class OrderItemList(
    val order_item_id: String,
    val order_id: String,
    val product_id: String,
    val product_img: String,
    val product_name: String,
    val oprice: String,
    val sprice: String,
    val qty: String,
    val indate_type: Int,
    val expireTime: String,
    val expireDays: String,
)

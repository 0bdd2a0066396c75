/*
 * Holds one order: number, submit time, three price strings, integer state and its item lines.
 */
package com.welvozo.dnwx.bean

data class OrderList(
    val order_id: String,
    val order_no: String,
    val submit_time: String,
    val oprice: String,
    val dprice: String,
    val rprice: String,
    val state: Int,
    val items: List<OrderItemList>
)

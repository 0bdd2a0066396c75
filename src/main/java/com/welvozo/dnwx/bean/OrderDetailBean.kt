/*
 * One order's details and its items: the real price is a Float, while the original and discount
 * prices stay strings, and paytype may be null.
 */
package com.welvozo.dnwx.bean

data class OrderDetailBean(
    val id: String,
    val no: String,
    val real_price: Float,
    val original_price: String,
    val discounts_price: String,
    val submit_time: String,
    val state: Int,
    val remark: String,
    val paytype: String?,
    val items: List<OrderItemList>
)

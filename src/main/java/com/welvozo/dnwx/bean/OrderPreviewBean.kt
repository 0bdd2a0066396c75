/*
 * Groups cart products, coupons and three money strings for an order preview.
 */
package com.welvozo.dnwx.bean

data class OrderPreviewBean(
    val products: List<CartBean>,
    val coupouns: List<CouponList>,
    val amount: String,
    val coupon_money: String,
    val real_money: String
)

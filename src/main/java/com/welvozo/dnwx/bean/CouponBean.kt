/*
 * Pairs a coupon total, held as a String, with its CouponList entries.
 */
package com.welvozo.dnwx.bean

data class CouponBean(
        val count: String,
        val list: List<CouponList>
)

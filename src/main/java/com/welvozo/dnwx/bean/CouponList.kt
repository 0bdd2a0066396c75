package com.welvozo.dnwx.bean

import java.io.Serializable

/**
 * description:优惠券的bean
 */
data class CouponList(val id: String, val name: String, val type: Int, val state: Int, val range: Int, val limit: String,
                      val reduce_amount: String, val reduce_discount: String, val start_time: String, val end_time: String,
                      val mark: String, val code: String) : Serializable

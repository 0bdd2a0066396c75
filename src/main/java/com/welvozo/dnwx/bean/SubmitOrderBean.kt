/*
 * Serializable, read-only holder of an order's ID, number and Float amount.
 */
package com.welvozo.dnwx.bean

import java.io.Serializable

data class SubmitOrderBean(
    val order_id: String,
    val order_no: String,
    val amount: Float
) : Serializable

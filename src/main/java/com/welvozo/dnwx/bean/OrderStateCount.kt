/*
 * Holds five integer counts, one for each named order state.
 */
package com.welvozo.dnwx.bean

data class OrderStateCount(
    val all: Int,
    val wait_pay: Int,
    val paid: Int,
    val cancel: Int,
    val return_money: Int
)

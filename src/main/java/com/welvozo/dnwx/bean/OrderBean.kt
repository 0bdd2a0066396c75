/*
 * Order results as a count string plus a nullable order list and nullable per-state counts.
 */
package com.welvozo.dnwx.bean

data class OrderBean(val count: String, val orders: List<OrderList>?, val state_count_info: OrderStateCount?)

/*
 * Immutable holder pairing a product id and name with message text.
 */
package com.welvozo.dnwx.bean

data class Message (
    val product_id: String,
    val name: String,
    val msg: String
)

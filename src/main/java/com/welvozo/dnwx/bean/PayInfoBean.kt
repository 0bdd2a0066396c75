/*
 * Wraps a single string body in an immutable data class.
 */
package com.welvozo.dnwx.bean

data class PayInfoBean(
    val body: String
)

/*
 * Holds a named product id together with an integer state that can be changed after construction.
 */
package com.welvozo.dnwx.bean

data class OnLineAskBean(
    val name: String,
    val product_id: String,
    var state: Int
)

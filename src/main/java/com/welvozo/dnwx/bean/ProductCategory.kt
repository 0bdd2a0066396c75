/*
 * Holds one product category whose mutable isSelect flag defaults to 0.
 */
package com.welvozo.dnwx.bean

data class ProductCategory(
    val vid: String,
    val name: String,
    var isSelect: Int = 0
)

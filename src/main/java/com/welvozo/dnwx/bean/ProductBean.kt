/*
 * Pairs a total count with a list of ProductList entries.
 */
package com.welvozo.dnwx.bean

data class ProductBean(
    val count: Int,
    val list: List<ProductList>
)

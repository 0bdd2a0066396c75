/*
 * Holds one category tree node whose children reuse this type, with nullable, mutable products and
 * a select value defaulting to 0.
 */
package com.welvozo.dnwx.bean

import java.io.Serializable

data class ProductTypeBean(
    val id: String,
    val name: String,
    val pid: String,
    val img: String,
    val link: String,
    val count: String,
    val children: ArrayList<ProductTypeBean>,
    var products: List<ProductList>?,
    var select :Int = 0
): Serializable

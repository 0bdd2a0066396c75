/*
 * Pairs a count, held as a string, with a list of CollectProductList entries.
 */
package com.welvozo.dnwx.bean

data class CollectProductBean(
    val count: String,
    val list: List<CollectProductList>
)

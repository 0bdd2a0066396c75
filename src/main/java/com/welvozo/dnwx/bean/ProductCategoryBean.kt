/*
 * Groups ProductCategory entries under a parent id and name.
 */
package com.welvozo.dnwx.bean

data class ProductCategoryBean(
    val id: String,
    val name: String,
    val list: List<ProductCategory>
)

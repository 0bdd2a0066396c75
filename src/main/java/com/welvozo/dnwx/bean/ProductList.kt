/*
 * Describes one product entry in a list; the price field alone may be null.
 */
package com.welvozo.dnwx.bean

import java.io.Serializable

/**
 * Being a data class, equals and copy cover all eleven fields.
 */
data class ProductList(
    val id: String,
    val name: String,
    val img: String,
    val price: String?,
    val oprice: String,
    val desc: String,
    val sprice: String,
    val has_live: Boolean,
    val has_recorded: Boolean, //  是否有回放
    val has_coaing: Boolean,
    val course_hour: Int,
) : Serializable

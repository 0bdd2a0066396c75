/*
 * Immutable data class pairing a String name with an Int value; equality compares both fields.
 */
package com.welvozo.dnwx.bean

data class DictionaryBean(
    val name: String, val value: Int,
)

/*
 * Pairs a day number with its text, compared by value as a data class.
 */
package com.welvozo.dnwx.bean

data class ZBCalenderBean(
    val `day`: Int,
    val `text`: String
)

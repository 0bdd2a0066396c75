/*
 * Pairs a count, kept as a String, with a list of answer entries.
 */
package com.welvozo.dnwx.bean

data class MyAnswerBean  (
    val count: String,
    val list: List<MyAnswerListBean>
)

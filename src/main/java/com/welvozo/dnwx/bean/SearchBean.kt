/*
 * Pairs a count, typed as String, with a list of SearchList entries.
 */
package com.welvozo.dnwx.bean

data class SearchBean(
    val count:String,
    val list:List<SearchList>
)

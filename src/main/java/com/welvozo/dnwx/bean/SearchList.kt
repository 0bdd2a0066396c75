/*
 * Holds one search entry as Strings; only is_show is mutable and defaults to false.
 */
package com.welvozo.dnwx.bean

data class SearchList(
    val article_id:String,
    val name:String,
    val click_count:String,
    val channel:String,
    val show_time:String,
    var is_show:Boolean=false
)

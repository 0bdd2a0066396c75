package com.welvozo.dnwx.bean

/**
 * Holds two separate ids, pid and product_id, which must not be swapped.
 */
data class StudyProductBean(
    val pid:String,//MVC-id
    val product_id:String,//id
    val product_Name:String//名称
)

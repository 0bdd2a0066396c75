package com.easefun.polyv.cloudclassdemo.bean

/**
 * 教材选购链接
 */
data class BookStoreLinkBean(
    val name:String,
    val photo: String,
    val link:String
)

/*
 * Holds one book store entry as three immutable strings: name, photo and link.
 */
package com.easefun.polyv.livecloudclass.modules.bean

data class BookStoreLinkBean(
    val name: String,
    val photo: String,
    val link: String
)

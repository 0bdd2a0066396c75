/*
 * Pairs a key string with an imgBase64 string, both immutable and compared by value.
 */
package com.welvozo.dnwx.bean

data class ImgCodeBean(val key: String, val imgBase64: String)

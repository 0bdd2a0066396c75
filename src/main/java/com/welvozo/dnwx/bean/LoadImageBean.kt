/*
 * Wraps a mutable java.util.ArrayList of image strings in a data class.
 */
package com.welvozo.dnwx.bean

import java.util.ArrayList

data class LoadImageBean(
    val imgs: ArrayList<String>
)

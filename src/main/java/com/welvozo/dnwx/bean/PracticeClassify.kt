/*
 * Serializable category entry with id, name, pid and a mutable select that defaults to 0.
 */
package com.welvozo.dnwx.bean

import java.io.Serializable

data class PracticeClassify(
        val id: String, val name: String, val pid: String, var select: Int = 0) : Serializable

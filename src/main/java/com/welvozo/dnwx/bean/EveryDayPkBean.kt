/*
 * Serializable data class in which sheet_id and isUpShow can be reassigned but pk_id cannot.
 */
package com.welvozo.dnwx.bean

import java.io.Serializable

data class EveryDayPkBean(
    val pk_id: String,
    var sheet_id: String,
    var isUpShow:Boolean
) : Serializable

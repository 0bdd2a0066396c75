/*
 * Immutable value holding an id and three boolean flags; equality compares all four fields.
 */
package com.welvozo.dnwx.bean

data class SystemSetBean(
    val id: String,
    val isNotificationsRemind: Boolean,
    val isStudyRemind: Boolean,
    val isWifiLookLoad: Boolean
)

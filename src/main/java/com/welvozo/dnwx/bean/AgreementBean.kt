/*
 * Immutable data holder pairing a title with its text content.
 */
package com.welvozo.dnwx.bean

data class AgreementBean(
    val title: String,
    val content: String
)

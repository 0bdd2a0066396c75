/*
 * Pairs a count, held as a string, with a list of CollectInformation entries.
 */
package com.welvozo.dnwx.bean

data class CollectInformationBean(
    val count: String,
    val list: List<CollectInformation>
)

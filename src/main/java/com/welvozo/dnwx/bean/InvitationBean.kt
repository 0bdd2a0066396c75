/*
 * Pairs a count, kept as a string, with a list of InvitationList entries.
 */
package com.welvozo.dnwx.bean

data class InvitationBean(val count: String, val list: List<InvitationList>)

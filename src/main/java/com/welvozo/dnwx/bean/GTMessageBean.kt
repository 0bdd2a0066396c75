/*
 * Pairs an integer push_msg_type with its Message payload in data.
 */
package com.welvozo.dnwx.bean

data class GTMessageBean(val push_msg_type: Int, val data: Message)

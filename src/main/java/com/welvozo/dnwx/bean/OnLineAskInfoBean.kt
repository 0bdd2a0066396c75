/*
 * Serializable record of user id, name and picture alongside a chat id and chat name.
 */
package com.welvozo.dnwx.bean

import java.io.Serializable

data class OnLineAskInfoBean(
    val uid: String,
    val user_name: String,
    val pic: String,
    val rid: String,
    val chat_name: String
) : Serializable

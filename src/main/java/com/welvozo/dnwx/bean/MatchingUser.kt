/*
 * Holds a user's id, name and head image string, and is Serializable.
 */
package com.welvozo.dnwx.bean

import java.io.Serializable

data class MatchingUser(
    val user_id: String,
    val user_name: String,
    val head_img: String
) : Serializable

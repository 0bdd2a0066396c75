/*
 * Holds access and refresh token strings with an integer expiry; Serializable so Java
 * serialization can write it.
 */
package com.welvozo.dnwx.bean

import java.io.Serializable

data class LoginBean(
    val access_token: String,
    val expires_in: Int,
    val token_type: String,
    val refresh_token: String,
    val scope: String
):Serializable

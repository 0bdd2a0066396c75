/*
 * Plain holder for access and refresh tokens with their type, scope and expiry.
 */
package com.welletec.baselibs.bean

class RefreshTokenBean(
    val access_token: String,
    val expires_in: Int,
    val token_type: String,
    val refresh_token: String,
    val scope: String
)

/*
 * Runs on every request of a RequestClient, adding the two headers to a copy of the request before
 * passing it on.
 */
package com.welletec.baselibs.net

import com.welletec.baselibs.BaseApplication
import com.welletec.baselibs.api.Constants
import com.welletec.baselibs.utils.Preference
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds the stored access token as Authorization and the app's version name as version. Login
 * stores the bare token and a refresh stores it with "Bearer ", so the prefix is added only when
 * it is missing.
 */
class AuthHeaderInterceptor : Interceptor {

    /**
     * Read from the preferences on every request, so a token saved after login applies to the next
     * call without rebuilding the client.
     */
    private val accessToken: String by Preference(Constants.ACCESS_TOKEN_KEY, "")

    private val version: String by lazy {
        // Looked up once. A missing version name sends an empty header.
        BaseApplication.context.run { packageManager.getPackageInfo(packageName, 0).versionName } ?: ""
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder().header("version", version)
        val token = accessToken
        // With no stored token, no Authorization header is sent; a token abc goes out as Bearer
        // abc.
        if (token.isNotEmpty()) {
            builder.header("Authorization", if (token.startsWith("Bearer ")) token else "Bearer $token")
        }
        return chain.proceed(builder.build())
    }
}

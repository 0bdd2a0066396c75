/*
 * Builds three ApiService proxies, one from each of three Retrofit clients; each is created on
 * first access and then cached. The ...2 properties and get...2 functions only return those same
 * cached proxies.
 */
package com.welvozo.dnwx.net

import com.welletec.baselibs.net.ApiClient
import com.welletec.baselibs.net.ImgRequestClient
import com.welletec.baselibs.net.RequestClient

object NetAppProvider {
    /**
     * Kotlin's default lazy is synchronized, so concurrent first reads still share one proxy.
     */
    val requestService: ApiService by lazy {
        RequestClient.instance.getRetrofit().create(ApiService::class.java)
    }
    val requestTokenService: ApiService by lazy {
        ApiClient.getRetrofit().create(ApiService::class.java)
    }
    val requestImgService: ApiService by lazy {
        ImgRequestClient.instance.getRetrofit().create(ApiService::class.java)
    }

    /**
     * The JvmName stops this getter from clashing on the JVM with the getRequestService2()
     * function below.
     */
    @get:JvmName("requestService2")
    val requestService2: ApiService get() = requestService

    @get:JvmName("requestImgService2")
    val requestImgService2: ApiService get() = requestImgService

    @get:JvmName("requestTokenService2")
    val requestTokenService2: ApiService get() = requestTokenService

    fun getRequestService2(): ApiService {
        return requestService
    }

    fun getRequestImgService2(): ApiService {
        return requestImgService
    }

    fun getRequestTokenService2(): ApiService {
        return requestTokenService
    }
}

package com.welvozo.dnwx.net

import com.welletec.baselibs.net.ImgRequestClient
import com.welletec.baselibs.net.RequestClient
import com.welletec.baselibs.net.TokenRequestClient

object NetAppProvider {
    /**
     * Built once on first use; default lazy is synchronized, so all threads share one instance.
     */
    private val requestService: ApiService by lazy {
        RequestClient.instance.getRetrofit().create(ApiService::class.java)
    }
    private val requestTokenService: ApiService by lazy {
        TokenRequestClient.instance.getRetrofit().create(ApiService::class.java)
    }
    private val requestImgService: ApiService by lazy {
        ImgRequestClient.instance.getRetrofit().create(ApiService::class.java)
    }

    /**
     * Each getter returns the same interface, backed by a different Retrofit client.
     */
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

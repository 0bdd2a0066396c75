/*
 * Gives two lazily created Retrofit implementations of ApiPolyvService, one from RequestClient and
 * one from ImgRequestClient, each built on first access and then reused.
 */
package com.easefun.polyv.livecloudclass.modules.net

import com.welletec.baselibs.net.ImgRequestClient
import com.welletec.baselibs.net.RequestClient

object NetPolyvProvider {

    val requestService: ApiPolyvService by lazy {
        RequestClient.instance.getRetrofit().create(ApiPolyvService::class.java)
    }

    /**
     * Same interface, bound to ImgRequestClient's Retrofit configuration.
     */
    val requestImgService: ApiPolyvService by lazy {
        ImgRequestClient.instance.getRetrofit().create(ApiPolyvService::class.java)
    }
}

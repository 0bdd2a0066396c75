package com.easefun.polyv.livecloudclass.modules.net

import com.welletec.baselibs.net.ImageRetrofitManager
import com.welletec.baselibs.net.RetrofitManager

object NetPolyvProvider {

    /**
     * Built on first access, then reused.
     */
    val requestService: ApiPolyvService by lazy {
        RetrofitManager.instance.getRetrofit().create(ApiPolyvService::class.java)
    }

    /**
     * Same interface, bound to ImageRetrofitManager's Retrofit configuration.
     */
    val requestImgService: ApiPolyvService by lazy {
        ImageRetrofitManager.instance.getRetrofit().create(ApiPolyvService::class.java)
    }
}

package com.welvozo.dnwx.ui.community.api

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.welvozo.dnwx.bean.HotTopicList
import com.welvozo.dnwx.bean.LoadImageBean
import com.welvozo.dnwx.bean.SectionBean
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.i0
import okhttp3.RequestBody

/**
 * Each request is subscribed on the IO thread and observed on the main thread.
 */
class ForumRepository {
    /**
     * A null type is passed through unchanged.
     */
    fun fetchSections(type: String?): i0<BaseBean<List<SectionBean>>> {
        return NetAppProvider.requestService2.getSections(type)
            .a(IoMainTransformerFactory.createTransformer())
    }

    fun submitTopic(requestBody: RequestBody): i0<BaseBean<Any>> {
        return NetAppProvider.requestService2.submitTopic(requestBody)
            .a(IoMainTransformerFactory.createTransformer())
    }

    /**
     * accessToken is sent as an argument rather than added here; null goes through unchanged.
     */
    fun fetchHotTopics(accessToken: String?): i0<BaseBean<List<HotTopicList>>> {
        return NetAppProvider.requestService2.getHotTopics(accessToken)
            .a(IoMainTransformerFactory.createTransformer())
    }

    /**
     * Uses requestImgService2 rather than requestService2. The list is sent as given, with no size
     * or emptiness check.
     */
    fun uploadImages(imgBase64: ArrayList<String>): i0<BaseBean<LoadImageBean>> {
        return NetAppProvider.requestImgService2.upLoadImage(imgBase64)
            .a(IoMainTransformerFactory.createTransformer())
    }
}

package com.welvozo.dnwx.ui.community.api

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.welvozo.dnwx.bean.TopicDetailBean
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.i0
import okhttp3.RequestBody

/**
 * Each request is subscribed on the IO thread and observed on the main thread.
 */
class TopicDetailRepository {
    fun fetchTopicDetail(themeId: String): i0<BaseBean<TopicDetailBean>> {
        return NetAppProvider.requestService2.getTopicDetail(themeId)
            .a(IoMainTransformerFactory.createTransformer())
    }

    /**
     * submitTopicLike and submitTopicComment are also used by HotTopicRepository2, so a change to
     * either body format affects both classes.
     */
    fun submitTopicLike(requestBody: RequestBody): i0<BaseBean<Any>> {
        return NetAppProvider.requestService2.submitTopicLike(requestBody)
            .a(IoMainTransformerFactory.createTransformer())
    }

    fun submitTopicComment(requestBody: RequestBody): i0<BaseBean<Any>> {
        return NetAppProvider.requestService2.submitTopicComment(requestBody)
            .a(IoMainTransformerFactory.createTransformer())
    }
}

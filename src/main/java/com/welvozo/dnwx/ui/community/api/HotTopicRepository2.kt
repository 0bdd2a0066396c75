package com.welvozo.dnwx.ui.community.api

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.welvozo.dnwx.bean.HotTopicBean
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.i0
import okhttp3.RequestBody

/**
 * Each request is subscribed on the IO thread and observed on the main thread.
 */
class HotTopicRepository2 {
    fun fetchHotTopicPage(page: Int, pageSize: Int): i0<BaseBean<HotTopicBean>> {
        return NetAppProvider.requestService2.getHotTopicPage(page, pageSize)
            .a(IoMainTransformerFactory.createTransformer())
    }

    /**
     * Same service call as TopicDetailRepository.submitTopicLike. The comment method below
     * likewise shares submitTopicComment.
     */
    fun submitHotTopicLike(requestBody: RequestBody): i0<BaseBean<Any>> {
        return NetAppProvider.requestService2.submitTopicLike(requestBody)
            .a(IoMainTransformerFactory.createTransformer())
    }

    fun submitHotTopicComment(requestBody: RequestBody): i0<BaseBean<Any>> {
        return NetAppProvider.requestService2.submitTopicComment(requestBody)
            .a(IoMainTransformerFactory.createTransformer())
    }

    /**
     * A null keyword is passed through unchanged. page and pageSize are not checked here.
     */
    fun searchHotTopics(keyword: String?, page: Int, pageSize: Int): i0<BaseBean<HotTopicBean>> {
        return NetAppProvider.requestService2.searchHotTopics(keyword, page, pageSize)
            .a(IoMainTransformerFactory.createTransformer())
    }
}

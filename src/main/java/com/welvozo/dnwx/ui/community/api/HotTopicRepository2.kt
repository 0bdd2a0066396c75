/*
 * Serves theme lists and theme follow actions. Each method makes one requestService2 call and
 * wraps its Single. The class holds no state, so its methods can be called in any order.
 */
package com.welvozo.dnwx.ui.community.api

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.welvozo.dnwx.bean.HotTopicBean
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.Single
import okhttp3.RequestBody

/**
 * Each request is subscribed on the IO thread and observed on the main thread.
 */
class HotTopicRepository2 {
    fun getPostThemes(page: Int, pageSize: Int): Single<BaseBean<HotTopicBean>> {
        // Page and pageSize pass through unchanged, with no default or range check here. The
        // result shares the HotTopicBean type with getAttentionThemes.
        return NetAppProvider.requestService2.getPostThemes(page, pageSize)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    /**
     * Same service call as TopicDetailRepository.addThemeAttention. cancelThemeAttention below
     * likewise shares its call with TopicDetailRepository.
     */
    fun addThemeAttention(requestBody: RequestBody): Single<BaseBean<Any>> {
        return NetAppProvider.requestService2.addThemeAttention(requestBody)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    fun cancelThemeAttention(requestBody: RequestBody): Single<BaseBean<Any>> {
        return NetAppProvider.requestService2.cancelThemeAttention(requestBody)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    fun getAttentionThemes(keyword: String?, page: Int, pageSize: Int): Single<BaseBean<HotTopicBean>> {
        // A null keyword is forwarded as null rather than replaced, so any filtering rule lies
        // with the service.
        return NetAppProvider.requestService2.getAttentionThemes(keyword, page, pageSize)
            .compose(IoMainTransformerFactory.createTransformer())
    }
}

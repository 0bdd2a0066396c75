package com.welvozo.dnwx.ui.community.api

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.welvozo.dnwx.bean.TopicDetailBean
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.Single
import okhttp3.RequestBody

/**
 * Each request is subscribed on the IO thread and observed on the main thread.
 */
class TopicDetailRepository {
    fun fetchTopicDetail(themeId: String): Single<BaseBean<TopicDetailBean>> {
        return NetAppProvider.requestService2.getThemeInfo(themeId)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    /**
     * addThemeAttention and cancelThemeAttention are also used by HotTopicRepository2, so a change to
     * either body format affects both classes.
     */
    fun addThemeAttention(requestBody: RequestBody): Single<BaseBean<Any>> {
        return NetAppProvider.requestService2.addThemeAttention(requestBody)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    fun cancelThemeAttention(requestBody: RequestBody): Single<BaseBean<Any>> {
        return NetAppProvider.requestService2.cancelThemeAttention(requestBody)
            .compose(IoMainTransformerFactory.createTransformer())
    }
}

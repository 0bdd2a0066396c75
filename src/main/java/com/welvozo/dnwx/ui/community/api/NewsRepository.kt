/*
 * Loads four paged message feeds: collections, post comments, follows and likes. Each feed goes
 * through its own requestService2 call. All four return BaseBean<NewsBean>, so they share one
 * result type.
 */
package com.welvozo.dnwx.ui.community.api

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.welvozo.dnwx.bean.NewsBean
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.Single

/**
 * Each request is subscribed on the IO thread and observed on the main thread.
 */
class NewsRepository {
    fun getCollectMsgs(page: Int, pageSize: Int): Single<BaseBean<NewsBean>> {
        // Page and pageSize pass through unchanged in every method here, with no default or range
        // check, so paging rules lie with the caller and the service.
        return NetAppProvider.requestService2.getCollectMsgs(page, pageSize)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    fun getPostCommentMsgs(page: Int, pageSize: Int): Single<BaseBean<NewsBean>> {
        return NetAppProvider.requestService2.getPostCommentMsgs(page, pageSize)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    fun getAttentionMsgs(page: Int, pageSize: Int): Single<BaseBean<NewsBean>> {
        return NetAppProvider.requestService2.getAttentionMsgs(page, pageSize)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    fun getLikeMsgs(page: Int, pageSize: Int): Single<BaseBean<NewsBean>> {
        return NetAppProvider.requestService2.getLikeMsgs(page, pageSize)
            .compose(IoMainTransformerFactory.createTransformer())
    }
}

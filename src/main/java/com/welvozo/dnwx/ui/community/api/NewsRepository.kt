package com.welvozo.dnwx.ui.community.api

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.welvozo.dnwx.bean.NewsBean
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.i0

/**
 * Each request is subscribed on the IO thread and observed on the main thread.
 */
class NewsRepository {
    /**
     * All four methods pass page and pageSize unchanged and return the same NewsBean type. Only
     * the service call differs, and neither value is checked here.
     */
    fun fetchNewsPage(page: Int, pageSize: Int): i0<BaseBean<NewsBean>> {
        return NetAppProvider.requestService2.getNewsPage(page, pageSize)
            .a(IoMainTransformerFactory.createTransformer())
    }

    fun fetchNewsFeatured(page: Int, pageSize: Int): i0<BaseBean<NewsBean>> {
        return NetAppProvider.requestService2.getFeaturedNews(page, pageSize)
            .a(IoMainTransformerFactory.createTransformer())
    }

    fun fetchNewsHot(page: Int, pageSize: Int): i0<BaseBean<NewsBean>> {
        return NetAppProvider.requestService2.getHotNews(page, pageSize)
            .a(IoMainTransformerFactory.createTransformer())
    }

    fun fetchNewsRecent(page: Int, pageSize: Int): i0<BaseBean<NewsBean>> {
        return NetAppProvider.requestService2.getRecentNews(page, pageSize)
            .a(IoMainTransformerFactory.createTransformer())
    }
}

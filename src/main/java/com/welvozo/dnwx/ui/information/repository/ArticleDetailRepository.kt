/*
 * Fetches one article's detail and collects or uncollects an article through
 * NetAppProvider.requestService2. Each method returns the service's Single passed through
 * SchedulerUtils.ioToMain() and keeps no state. The collect calls take a ready RequestBody, so the
 * caller builds the body.
 */
package com.welvozo.dnwx.ui.information.repository

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.utils.SchedulerUtils
import com.welvozo.dnwx.bean.InformationDetailBean
import com.welvozo.dnwx.net.NetAppProvider

import io.reactivex.Single

import okhttp3.RequestBody

/**
 *   @desc :     资讯详情数据源
 */
class ArticleDetailRepository {

    fun fetchDetail(
        article_id: String
    ): Single<BaseBean<InformationDetailBean>> {
        return NetAppProvider.requestService2
            .getArticleDetail(article_id)
            .compose(SchedulerUtils.ioToMain())
    }

    fun collect(requestBody: RequestBody): Single<BaseBean<Any>> {
        return NetAppProvider.requestService2
            .collectArticle(requestBody)
            .compose(SchedulerUtils.ioToMain())
    }

    fun cancelCollect(requestBody: RequestBody): Single<BaseBean<Any>> {
        return NetAppProvider.requestService2
            .cancelCollectArticle(requestBody)
            .compose(SchedulerUtils.ioToMain())
    }
}

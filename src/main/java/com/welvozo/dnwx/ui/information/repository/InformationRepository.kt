/*
 * Wraps the network calls behind the information list: tab categories by channel, a page of
 * articles, and like and unlike posts. Each method forwards its arguments to
 * NetAppProvider.requestService2 and returns the resulting Single through
 * SchedulerUtils.ioToMain(); no state is kept between calls.
 */
package com.welvozo.dnwx.ui.information.repository

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.utils.SchedulerUtils
import com.welvozo.dnwx.bean.InformationListBean
import com.welvozo.dnwx.bean.InformationTabBean
import com.welvozo.dnwx.net.NetAppProvider

import io.reactivex.Single

import okhttp3.RequestBody

/**
 *   @desc :     资讯列表数据源
 */
class InformationRepository {
    fun fetchTabs(channel: String): Single<BaseBean<List<InformationTabBean>>> {
        return NetAppProvider.requestService2
            .getArticleCategoryList(channel)
            .compose(SchedulerUtils.ioToMain())
    }
    /**
     * Sends the request body to the service's likeArticle call.
     */
    fun postRecord(requestBody: RequestBody): Single<BaseBean<Any>> {
        return NetAppProvider.requestService2
            .likeArticle(requestBody)
            .compose(SchedulerUtils.ioToMain())
    }

    fun fetchList(
        page: Int,
        pageSize: Int,
        article_category_id: String,
        channel: String
    ): Single<BaseBean<InformationListBean>> {
        return NetAppProvider.requestService2
            .getArticleList(page, pageSize, article_category_id, channel)
            .compose(SchedulerUtils.ioToMain())
    }

    /**
     * Sends the request body to cancelLikeArticle, the reverse of postRecord.
     */
    fun postAction(requestBody: RequestBody): Single<BaseBean<Any>> {
        return NetAppProvider.requestService2
            .cancelLikeArticle(requestBody)
            .compose(SchedulerUtils.ioToMain())
    }
}

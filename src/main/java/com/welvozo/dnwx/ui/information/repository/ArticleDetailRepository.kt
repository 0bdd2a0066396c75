package com.welvozo.dnwx.ui.information.repository

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.SchedulerUtils
import com.welvozo.dnwx.bean.InformationDetailBean
import com.welvozo.dnwx.net.NetAppProvider

import io.reactivex.i0

import okhttp3.RequestBody

/**
 *   @desc :     资讯详情数据源
 */
class ArticleDetailRepository {

    /**
     * article_id is passed to the service unchanged.
     */
    fun fetchDetail(
        article_id: String
    ): i0<BaseBean<InformationDetailBean>> {
        return NetAppProvider.requestService2
            .getInformationDetail(article_id)
            .a(SchedulerUtils.ioToMain())
    }

    /**
     * collect and cancelCollect take a RequestBody the caller has already built. Its contents and
     * encoding must match what each endpoint expects.
     */
    fun collect(requestBody: RequestBody): i0<BaseBean<Any>> {
        return NetAppProvider.requestService2
            .collectInformation(requestBody)
            .a(SchedulerUtils.ioToMain())
    }

    fun cancelCollect(requestBody: RequestBody): i0<BaseBean<Any>> {
        return NetAppProvider.requestService2
            .cancelCollectInformation(requestBody)
            .a(SchedulerUtils.ioToMain())
    }
}

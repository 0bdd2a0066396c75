/*
 * Lists collected articles page by page and cancels collected articles in a batch; both go through
 * requestService2 with IoMainTransformerFactory's transformer, keep no state, and match the
 * article calls in CollectModel.
 */
package com.welvozo.dnwx.ui.mine.mvp.model

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.welvozo.dnwx.bean.CollectInformationBean
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.Single
import okhttp3.RequestBody

class CollectInformationModel {

    /**
     * page and pageSize go straight to the service as Ints with no range check here, so callers
     * must send valid values.
     */
    fun fetchCollectInformation(page: Int, pageSize: Int): Single<BaseBean<CollectInformationBean>> {
        return NetAppProvider.requestService2.getMyCollectArticleList(page, pageSize)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    fun submitCollectInformation(body: RequestBody): Single<BaseBean<Any>> {
        // The body goes to batchCancelCollectArticle, so this removes articles from the collection
        // rather than adding any.
        return NetAppProvider.requestService2.batchCancelCollectArticle(body)
            .compose(IoMainTransformerFactory.createTransformer())
    }
}

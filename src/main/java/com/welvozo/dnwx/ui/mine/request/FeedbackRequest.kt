/*
 * Wraps three feedback calls on NetAppProvider.requestService2, each taking a request body and
 * returning a Single of BaseBean with an untyped payload, after composing the transformer from
 * IoMainTransformerFactory.
 */
package com.welvozo.dnwx.ui.mine.request

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.Single
import okhttp3.RequestBody

class FeedbackRequest {

    /**
     * The payload is typed Any, so without a cast callers can read only the wrapper's own fields.
     */
    fun postFeedback(body: RequestBody): Single<BaseBean<Any>> {
        return NetAppProvider.requestService2._postFeedback(body)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    fun deleteFeedback(body: RequestBody): Single<BaseBean<Any>> {
        return NetAppProvider.requestService2._deleteFeedback(body)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    fun queryFeedback(body: RequestBody): Single<BaseBean<Any>> {
        return NetAppProvider.requestService2._queryFeedback(body)
            .compose(IoMainTransformerFactory.createTransformer())
    }
}

package com.welvozo.dnwx.ui.mine.request

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.i0
import okhttp3.RequestBody

/**
 * Each method wraps one requestService2 call with IoMainTransformerFactory.createTransformer() and
 * returns the result.
 */
class FeedbackRequest {

    fun postFeedback(body: RequestBody): i0<BaseBean<Any>> {
        return NetAppProvider.requestService2._postFeedback(body)
            .a(IoMainTransformerFactory.createTransformer())
    }

    fun deleteFeedback(body: RequestBody): i0<BaseBean<Any>> {
        return NetAppProvider.requestService2._deleteFeedback(body)
            .a(IoMainTransformerFactory.createTransformer())
    }

    /**
     * Query also takes a RequestBody, and its payload is typed Any like the others.
     */
    fun queryFeedback(body: RequestBody): i0<BaseBean<Any>> {
        return NetAppProvider.requestService2._queryFeedback(body)
            .a(IoMainTransformerFactory.createTransformer())
    }
}

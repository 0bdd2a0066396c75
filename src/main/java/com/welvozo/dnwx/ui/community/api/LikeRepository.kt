package com.welvozo.dnwx.ui.community.api

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.welvozo.dnwx.bean.LikeBean
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.Single
import okhttp3.RequestBody

/**
 * Each request is subscribed on the IO thread and observed on the main thread.
 */
class LikeRepository {
    /**
     * postId is nullable here, and null reaches the service unchanged.
     */
    fun fetchLikeList(postId: String?, page: Int, pageSize: Int): Single<BaseBean<LikeBean>> {
        return NetAppProvider.requestService2.getLikePosts(postId, page, pageSize)
            .compose(IoMainTransformerFactory.createTransformer())
    }

    /**
     * Goes through cancelPostLike, the same call as InvitationRepository2.cancelPostLike.
     */
    fun cancelPostLike(requestBody: RequestBody): Single<BaseBean<Any>> {
        return NetAppProvider.requestService2.cancelPostLike(requestBody)
            .compose(IoMainTransformerFactory.createTransformer())
    }
}

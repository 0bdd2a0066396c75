package com.welvozo.dnwx.ui.community.api

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.welvozo.dnwx.bean.LikeBean
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.i0
import okhttp3.RequestBody

/**
 * Each request is subscribed on the IO thread and observed on the main thread.
 */
class LikeRepository {
    /**
     * postId is nullable here, and null reaches the service unchanged.
     */
    fun fetchLikeList(postId: String?, page: Int, pageSize: Int): i0<BaseBean<LikeBean>> {
        return NetAppProvider.requestService2.getLikeList(postId, page, pageSize)
            .a(IoMainTransformerFactory.createTransformer())
    }

    /**
     * Goes through postInvitation, the same call as InvitationRepository2.postInvitation.
     */
    fun submitLikeAction(requestBody: RequestBody): i0<BaseBean<Any>> {
        return NetAppProvider.requestService2.postInvitation(requestBody)
            .a(IoMainTransformerFactory.createTransformer())
    }
}

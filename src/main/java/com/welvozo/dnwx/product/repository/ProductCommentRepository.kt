/*
 * Fetches one page of a product's evaluations from the app service. It forwards id, page and
 * pageSize unchanged and applies SchedulerUtils.ioToMain() to the returned Single.
 */
package com.welvozo.dnwx.product.repository

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.utils.SchedulerUtils
import com.welvozo.dnwx.bean.ProductCommentBean
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.Single

class ProductCommentRepository {
    fun getProductComments(id: String, page: Int, pageSize: Int): Single<BaseBean<ProductCommentBean>> {
        return NetAppProvider.requestService2.getProductEvaluation(
        id, page, pageSize)
            .compose(SchedulerUtils.ioToMain())
    }

}

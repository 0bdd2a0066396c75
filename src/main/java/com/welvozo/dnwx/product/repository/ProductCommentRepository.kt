package com.welvozo.dnwx.product.repository

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.utils.SchedulerUtils
import com.welvozo.dnwx.bean.ProductCommentBean
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.i0

class ProductCommentRepository {
    /**
     * page and pageSize go to the service unchanged; this class only adds
     * SchedulerUtils.ioToMain().
     */
    fun getProductComments(id: String, page: Int, pageSize: Int): i0<BaseBean<ProductCommentBean>> {
        return NetAppProvider.requestService2.getProductComments(
        id, page, pageSize)
            .a(SchedulerUtils.ioToMain())
    }

}

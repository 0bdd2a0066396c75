/*
 * Loads the category tree as a list of ProductTypeBean in one call with no arguments, composed
 * with the IoMainTransformerFactory transformer.
 */
package com.welvozo.dnwx.repository

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.welvozo.dnwx.bean.ProductTypeBean
import com.welvozo.dnwx.net.NetAppProvider
import io.reactivex.Single

/**
 * 仓库类：套餐响应
 */
class ProductTypeRepository {

    /**
     * 获取套餐列表
     */
    fun loadProductTypes(): Single<BaseBean<List<ProductTypeBean>>> {
        // Nothing is sent to narrow the request, so whatever getSubjectCategoryTree returns comes
        // back as a single list.
        return NetAppProvider.getRequestService2()
            .getSubjectCategoryTree()
            .compose(IoMainTransformerFactory.createTransformer())
    }
}

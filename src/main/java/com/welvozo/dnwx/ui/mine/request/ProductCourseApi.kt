package com.welvozo.dnwx.ui.mine.request

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.welvozo.dnwx.bean.ProductCourseBean
import com.welvozo.dnwx.net.NetAppProvider

import io.reactivex.i0

class ProductCourseApi {

    /**
     * No paging arguments are sent; the result is a single List<ProductCourseBean>.
     */
    fun fetchProductCourses(): i0<BaseBean<List<ProductCourseBean>>> {
        return NetAppProvider.getRequestService2()
            .getProductCourses()
            .a(IoMainTransformerFactory.createTransformer())
    }
}

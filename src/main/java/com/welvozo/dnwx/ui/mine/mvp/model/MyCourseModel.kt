/*
 * Fetches the student's bought courses as one list from getMyCourseBoughtList, with
 * IoMainTransformerFactory's transformer composed in.
 */
package com.welvozo.dnwx.ui.mine.mvp.model

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.rx.IoMainTransformerFactory
import com.welvozo.dnwx.bean.ProductCourseBean
import com.welvozo.dnwx.net.NetAppProvider

import io.reactivex.Single

class MyCourseModel {

    /**
     * No paging arguments are sent; the result is a single List<ProductCourseBean>.
     */
    fun fetchProductCourses(): Single<BaseBean<List<ProductCourseBean>>> {
        return NetAppProvider.getRequestService2()
            .getMyCourseBoughtList()
            .compose(IoMainTransformerFactory.createTransformer())
    }
}

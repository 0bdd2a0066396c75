/*
 * Pairs a presenter that fetches product courses with a view that takes a nullable course list, so
 * it must handle null, or an error.
 */
package com.welvozo.dnwx.ui.mine.contract

import com.welletec.baselibs.base.BasePresenter2
import com.welletec.baselibs.base.LoadingView
import com.welvozo.dnwx.bean.ProductCourseBean

interface ProductCourseContract {
    interface View2 : LoadingView {
        fun showProductCourses(courses: List<ProductCourseBean>?)
        fun showError(msg: String, errorCode: Int)
    }

    interface Presenter : BasePresenter2<View2> {
        fun requestProductCourses()
    }
}

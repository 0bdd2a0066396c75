/*
 * Declares the view and presenter pair for a course outline screen. The presenter loads outlines
 * or course detail by id, and the view accepts nullable results for either, plus an error message
 * with a code.
 */
package com.welvozo.dnwx.product.contract

import com.welletec.baselibs.base.BasePresenter2
import com.welletec.baselibs.base.LoadingView
import com.easefun.polyv.livecloudclass.modules.bean.CourseDetailBean
import com.welvozo.dnwx.bean.ProductOutlineBean

interface CourseOutlineContract {
  interface View2 : LoadingView {
    fun showOutlines(outlines: List<ProductOutlineBean>?)
    fun showCourseDetail(bean: CourseDetailBean?, company_id: Long)
    fun showError(msg: String, errorCode: Int)

  }

  interface Presenter : BasePresenter2<View2> {
    fun loadOutlines(id: String)
    fun loadCourseDetail(id: String)
  }
}

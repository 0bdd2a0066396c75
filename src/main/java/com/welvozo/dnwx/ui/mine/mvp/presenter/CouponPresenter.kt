/*
 * Loads the user's coupons filtered by status, 20 per page, with pageIndex holding the next page
 * to fetch. A page argument of 1 restarts the list and null continues it. Results are shown,
 * appended or marked empty on the attached View2, and a page shorter than 20 ends loading.
 */
package com.welvozo.dnwx.ui.mine.mvp.presenter

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.base.BasePresenter
import com.welletec.baselibs.net.exception.ApiExceptionHandler
import com.welvozo.dnwx.bean.CouponBean
import com.welvozo.dnwx.ui.mine.contract.CouponContract
import com.welvozo.dnwx.ui.mine.mvp.model.CouponModel
import io.reactivex.functions.Consumer

class CouponPresenter : BasePresenter<CouponContract.View2>(), CouponContract.Presenter {

    private val model by lazy { CouponModel() }

    /**
     * One counter serves every status. After switching status, a caller passes 1 rather than null
     * so the list does not continue from the previous status's page.
     */
    private var pageIndex = 1

    override fun requestCouponList(status: Int, page: Int?) {
        checkViewAttached()

        pageIndex = page ?: pageIndex
        mRootView?.showLoading()
        addSubscription(model.fetchCoupons(status, pageIndex, 20)
            .subscribe(Consumer<BaseBean<CouponBean>> { bean ->
                mRootView?.let { view ->
                    view.dismissLoading()
                    if (bean.code != 0) {
                        view.showError(bean.msg, bean.code)
                        return@Consumer
                    }

                    if (pageIndex == 1) {
                        if (bean.data.list.isNotEmpty())
                            view.showCouponList(bean.data.list)
                        else
                            view.freshEmpty()
                    } else {
                        view.setLoadMore(bean.data.list)
                    }

                    //当返回数据小于每页数目的时候说明是最后一页数据
                    //加载完毕
                    if (bean.data.list.size < 20) {
                        view.setLoadComplete()
                    }
                    // Skipped when the view is detached or the server returns a non-zero code, so
                    // the same page is requested again.
                    pageIndex++
                }
            }, Consumer { e ->
                mRootView?.let { view ->
                    view.dismissLoading()
                    view.showError(
                        ApiExceptionHandler.handler(e),
                        ApiExceptionHandler.code
                    )
                }
            }))
    }
}

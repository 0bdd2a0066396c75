/*
 * Backs a product and course browsing screen by loading categories and subcategories, counting
 * cart items and searching products page by page, feeding results or errors to the attached view.
 * Each request shows loading, subscribes to a repository call, dismisses loading and routes a
 * nonzero code or a thrown error to showError. The search keeps two pieces of state, the next page
 * and a generation counter, so only the newest search can render results and advance paging.
 */
package com.welvozo.dnwx.ui.home.mvp.presenter

import com.welletec.baselibs.base.BasePresenter
import com.welletec.baselibs.net.exception.ApiExceptionHandler
import com.welletec.baselibs.utils.JsonUtils
import com.welvozo.dnwx.ui.home.contract.ProductContract
import com.welvozo.dnwx.ui.home.api.ProductRepository

class CourseClassifyPresenter : BasePresenter<ProductContract.ProductView>(), ProductContract.ProductPresenter {
    private val model by lazy {
        ProductRepository()
    }
    /**
     * Next search page. It is set from pageNum when given and incremented after each accepted
     * successful response.
     */
    private var page = 1

    /** Identifies the latest request. Responses to earlier requests are ignored. */
    private var generation = 0

    /**
     * 商品分类
     */
    override fun requestProductTypes(id: String) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = model.getProductCategories(id)
                .subscribe({ response ->
                    mRootView?.dismissLoading()
                    if (response.code != 0) {
                        mRootView?.showError(response.msg, response.code)
                    } else {
                        mRootView?.showCategories(response.data)
                    }
                }, { throwable ->
                    mRootView?.dismissLoading()
                    mRootView?.showError(ApiExceptionHandler.handleException(throwable),
                            ApiExceptionHandler.errorCode)
                })
        addSubscription(disposable)
    }

    /**
     * 商品子类型
     */
    override fun requestProductCategories(parent_id: String) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = model.getProductTypes(parent_id)
                .subscribe({ response ->
                    mRootView?.dismissLoading()
                    if (response.code != 0) {
                        mRootView?.showError(response.msg, response.code)
                    } else {
                        // The subtypes shown are the children of the first element of the response
                        // data. Any other elements are not passed on.
                        mRootView?.showProductTypes(response.data[0].children)
                    }
                }, { throwable ->
                    mRootView?.dismissLoading()
                    mRootView?.showError(ApiExceptionHandler.handleException(throwable),
                            ApiExceptionHandler.errorCode)
                })
        addSubscription(disposable)
    }

    /**
     * 购物车列表
     */
    override fun requestCart() {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = model.getCart()
                .subscribe({ response ->
                    mRootView?.dismissLoading()
                    if (response.code != 0) {
                        mRootView?.showError(response.msg, response.code)
                    } else {
                        // Only the size of the cart data reaches the view, through showPageIndex.
                        // The items themselves are not passed on.
                        mRootView?.showPageIndex(response.data.size)
                    }
                }, { throwable ->
                    mRootView?.dismissLoading()
                    mRootView?.showError(ApiExceptionHandler.handleException(throwable),
                            ApiExceptionHandler.errorCode)
                })
        addSubscription(disposable)
    }

    /**
     * 课程列表
     */
    override fun requestProducts(pid: String, couponCode: String?, attrValueIds: ArrayList<String>,
                                 sort: Int, pageNum: Int?) {
        checkViewAttached()
        // Passing 1 restarts the search and null continues from the page after the last accepted
        // success.
        page = pageNum ?: page
        // Each call takes a new number before sending, so a response can tell whether a later
        // search has started since. For example, if calls 3 and 4 overlap, generation is already 4
        // when call 3's response arrives, and that response is dropped.
        val request = ++generation
        val map = hashMapOf<String, Any>()
        map["pid"] = pid
        // Optional filters are left out of the body entirely: there is no coupon_code key when
        // couponCode is null and no attrValueIds key when the list is empty.
        couponCode?.let {
            map["coupon_code"] = it
        }
        if (attrValueIds.isNotEmpty()) {
            map["attrValueIds"] = attrValueIds
        }
        map["sort"] = sort
        map["page"] = page
        // The limit of 20 must match the size check below that decides when the list is complete.
        map["limit"] = 20
        mRootView?.showLoading()
        // The whole map is sent as one JSON string.
        val disposable = model.searchProducts(JsonUtils.toJson(map))
                .subscribe({ response ->
                    // 界面已解绑时不处理结果，也不翻页
                    if (mRootView == null) return@subscribe
                    // Dropping stale responses also stops them from touching page, which the newer
                    // call may have reset. Without this check, an old page could be shown as the
                    // first page of a new search. Loading is left for the newer response to
                    // dismiss.
                    if (request != generation) return@subscribe
                    mRootView?.dismissLoading()
                    if (response.code != 0) {
                        mRootView?.showError(response.msg, response.code)
                    } else {
                        if (page == 1) {
                            if (response.data.list.isNotEmpty()) {
                                mRootView?.showProducts(response.data.list)
                            } else {
                                mRootView?.freshEmpty()
                            }
                        } else {
                            mRootView?.setLoadMore(response.data.list)
                        }
                        // Fewer than 20 items means there is no further page. Exactly 20 keeps
                        // loading open until a shorter page arrives.
                        if (response.data.list.size < 20) {
                            mRootView?.setLoadComplete()
                        }
                        page++
                    }
                }, { throwable ->
                    mRootView?.dismissLoading()
                    // The error path has no generation check, so a failure from any outstanding
                    // search is shown.
                    mRootView?.showError(ApiExceptionHandler.handleException(throwable),
                            ApiExceptionHandler.errorCode)
                })
        addSubscription(disposable)
    }

}

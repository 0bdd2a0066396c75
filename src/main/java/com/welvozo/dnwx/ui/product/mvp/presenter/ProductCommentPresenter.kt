/*
 * Loads a product's comments from ProductCommentRepository, 20 per page, and shows them in the
 * attached view. The page field is the only state: loadComments sets it from pageIndex or keeps
 * it, and each successful response moves it forward. Callers pass 1 to refresh and null to fetch
 * the next page.
 */
package com.welvozo.dnwx.ui.product.mvp.presenter

import com.welletec.baselibs.base.BasePresenter
import com.welletec.baselibs.net.exception.ApiExceptionHandler
import com.welvozo.dnwx.product.contract.ProductCommentContract
import com.welvozo.dnwx.product.repository.ProductCommentRepository
import io.reactivex.functions.Consumer

/**
 * @Describe:课程评价P层
 */
class ProductCommentPresenter : BasePresenter<ProductCommentContract.View2>(), ProductCommentContract.Presenter {

    private val model by lazy { ProductCommentRepository() }
    private var page: Int = 1//页码

    override fun loadComments(id: String, pageIndex: Int?) {
        // A null pageIndex keeps the stored page. For example, after page 1 succeeds, page is 2,
        // so loadComments(id, null) fetches page 2.
        page = pageIndex ?: page
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = model.getProductComments(id, page, 20)
            .subscribe(Consumer { bean ->
                mRootView?.run {
                    dismissLoading()
                    if (bean.code != 0) {
                        showError(bean.msg, bean.code)
                    } else {
                        // Page 1 replaces the list, or shows the empty state if it has no items.
                        // Every later page is appended through setLoadMore.
                        if (page == 1) {
                            if (bean.data.list.isNotEmpty())
                                showComments(bean.data.list)
                            else freshEmpty()
                        } else {
                            setLoadMore(bean.data.list)
                        }
                        // A page shorter than 20 items ends the list. For example, a page 2 with 7
                        // items is appended, setLoadComplete is called, and page becomes 3.
                        if (bean.data.list.size < 20) setLoadComplete()
                        // The page only advances on a zero code, so after a failure a null
                        // pageIndex fetches the same page again.
                        page++
                    }
                }
            }, Consumer { e ->
                mRootView?.run {
                    dismissLoading()
                    showError(ApiExceptionHandler.handle(e), ApiExceptionHandler.getErrorCode())
                }
            })
        addSubscription(disposable)
    }
}

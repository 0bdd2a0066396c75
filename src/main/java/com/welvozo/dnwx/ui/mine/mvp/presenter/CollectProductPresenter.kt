/*
 * Loads the user's collected products page by page and removes collected products in bulk,
 * reporting each result to the attached View2. Both requests show the loading indicator first.
 * Each result or error dismisses it, and reaches the view only while mRootView is non-null. Paging
 * state lives in pageIndex: a caller passes 1 to restart, or null to fetch the page after the last
 * one that loaded.
 */
package com.welvozo.dnwx.ui.mine.mvp.presenter

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.base.BasePresenter
import com.welletec.baselibs.net.exception.ApiExceptionHandler
import com.welletec.baselibs.utils.JsonUtils
import com.welvozo.dnwx.bean.CollectProductBean
import com.welvozo.dnwx.ui.mine.contract.CollectProductContract
import com.welvozo.dnwx.ui.mine.mvp.model.CollectProductModel
import io.reactivex.functions.Consumer
import java.util.ArrayList
import java.util.HashMap

class CollectProductPresenter : BasePresenter<CollectProductContract.View2>(),
    CollectProductContract.Presenter {

    private val model by lazy { CollectProductModel() }

    /**
     * Next page to request. It advances only after a successful response reaches an attached view,
     * so a failed or server-rejected page is asked for again on the next null-page call.
     */
    private var pageIndex = 1

    override fun requestCollectProducts(page: Int?) {
        checkViewAttached()

        // Example: after page 1 returned 20 items pageIndex is 2, so a call with null fetches page
        // 2, while a call with 1 restarts from the first page.
        pageIndex = page ?: pageIndex
        mRootView?.showLoading()
        addSubscription(model.fetchCollectProducts(pageIndex, 20)
            .subscribe(Consumer<BaseBean<CollectProductBean>> { bean ->
                mRootView?.let { view ->
                    view.dismissLoading()
                    if (bean.code != 0) {
                        view.showError(bean.msg, bean.code)
                        return@Consumer
                    }

                    // Page 1 replaces the list or shows the empty state, and later pages are
                    // appended. The check reads the field as it stands when the response arrives.
                    if (pageIndex == 1) {
                        if (bean.data.list.isNotEmpty())
                            view.showCollectProducts(bean.data.list)
                        else
                            view.freshEmpty()
                    } else {
                        view.setLoadMore(bean.data.list)
                    }

                    //当返回数据小于每页数目的时候说明是最后一页数据
                    //加载完毕
                    if (bean.data.list.size < 20) {
                        // A short page such as 7 of 20 marks the end. An exactly full final page
                        // needs one more request that returns fewer items before loading
                        // completes.
                        view.setLoadComplete()
                    }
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

    override fun cancelCollectProducts(product_id: ArrayList<String>) {
        // The ids go under "product_ids" and the whole map is JSON-encoded as the request body. An
        // empty list is sent without any check.
        val map: HashMap<String, Any> = HashMap()
        map["product_ids"] = product_id

        checkViewAttached()

        mRootView?.showLoading()
        addSubscription(
            model.submitBody(JsonUtils.JsonEncoder.encode(map))
                .subscribe(Consumer<BaseBean<Any>> { bean ->
                    mRootView?.let { view ->
                        view.dismissLoading()
                        if (bean.code != 0) {
                            view.showError(bean.msg, bean.code)
                            return@Consumer
                        } else {
                            view.cancelCollectSuccess(bean.msg)
                        }
                    }
                }, Consumer { e ->
                    mRootView?.let { view ->
                        view.dismissLoading()
                        view.showError(
                            ApiExceptionHandler.handler(e),
                            ApiExceptionHandler.code
                        )
                    }
                })
        )
    }
}

/*
 * Loads the user's collected articles page by page and removes chosen articles from the
 * collection, reporting to a CollectInformationContract view. pageNum holds the next page: passing
 * a number resets it, null continues from it, and each successful list response advances it. Page
 * and limit go to the model as plain arguments, while removal sends a JSON body.
 */
package com.welvozo.dnwx.ui.mine.mvp.presenter

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.base.BasePresenter
import com.welletec.baselibs.net.exception.ApiExceptionHandler
import com.welletec.baselibs.utils.JsonUtils
import com.welvozo.dnwx.bean.CollectInformationBean
import com.welvozo.dnwx.ui.mine.contract.CollectInformationContract
import com.welvozo.dnwx.ui.mine.mvp.model.CollectInformationModel

/**
 * Describe: 收藏资讯实现类
 */
class CollectInformationPresenter : BasePresenter<CollectInformationContract.View2>(),
    CollectInformationContract.Presenter {
    private val model by lazy {
        CollectInformationModel()
    }

    private var pageNum = 1

    override fun requestCollectInformation(integer: Int?) {
        checkViewAttached()
        // Null keeps the stored page; passing 1 restarts from the first page.
        pageNum = integer ?: pageNum

        mRootView?.showLoading()
        addSubscription(model
            .fetchCollectInformation(pageNum, 20)
            .subscribe({ rst: BaseBean<CollectInformationBean> ->
                mRootView?.apply {
                    dismissLoading()
                    if (rst.code != 0) {
                        showError(rst.msg, rst.code)
                    } else {
                        // This reads pageNum when the response arrives, not the page that was
                        // sent, so the first-page or load-more branch follows whatever value
                        // pageNum holds at that moment.
                        if (pageNum == 1) {
                            if (rst.data.list.isNotEmpty()) {
                                showCollectInformation(rst.data.list)
                            } else {
                                freshEmpty()
                            }
                        } else {
                            setLoadMore(rst.data.list)
                        }

                        // Fewer than 20 items ends paging; an empty first page both shows the
                        // empty state and calls setLoadComplete.
                        if (rst.data.list.size < 20) {
                            setLoadComplete()
                        }
                        // Only a successful response advances the page, so after an error a
                        // null-argument call requests the same page again.
                        pageNum += 1
                    }
                }
            }, { err: Throwable ->
                mRootView?.apply {
                    dismissLoading()
                    showError(
                        ApiExceptionHandler.instance.handle(err),
                        ApiExceptionHandler.instance.errorCode()
                    )
                }
            })
        )
    }

    /**
     * All selected ids go in one request under article_ids through submitCollectInformation; on
     * success the server's msg goes to cancelCollectSuccess and pageNum is left unchanged.
     */
    override fun cancelCollectInformation(article_ids: ArrayList<String>) {
        val args = hashMapOf<String, Any>().apply {
            put("article_ids",article_ids)
        }

        checkViewAttached()
        mRootView?.showLoading()
        addSubscription(
            model
                .submitCollectInformation(JsonUtils.encoder.encode(args))
                .subscribe({ resp: BaseBean<Any> ->
                    mRootView?.apply {
                        dismissLoading()
                        if (resp.code != 0) {
                            showError(resp.msg, resp.code)
                        } else {
                            cancelCollectSuccess(resp.msg)
                        }
                    }
                }, { err: Throwable ->
                    mRootView?.apply {
                        dismissLoading()
                        showError(
                            ApiExceptionHandler.instance.handle(err),
                            ApiExceptionHandler.instance.errorCode()
                        )
                    }
                })
        )
    }
}

/*
 * Loads a node's comments page by page for a comment view, asking the model for 20 at a time and
 * passing the result to the attached view. loadComments keeps its own page counter. A non-null
 * pageNumber resets it, and each successful response advances it, so repeated calls with null
 * fetch the following pages. Each subscription is registered with addDisposable from the base
 * presenter.
 */
package com.easefun.polyv.cloudclassdemo.watch.comment.mvp.presenter

import com.welletec.baselibs.base.BasePresenter
import com.welletec.baselibs.net.exception.ApiExceptionHandler as ExceptionHandler
import com.easefun.polyv.cloudclassdemo.watch.comment.mvp.contract.CommentContract
import com.easefun.polyv.cloudclassdemo.watch.comment.mvp.model.BackCommentModel

class BackCommentPresenter : BasePresenter<CommentContract.CommentView>(),
    CommentContract.Presenter {

    private val model by lazy { BackCommentModel() }
    /**
     * The next page to request. It starts at 1, and page 1 means a first load that replaces the
     * list instead of appending to it.
     */
    private var page = 1


    override fun loadComments(nodeId: String, pageNumber: Int?) {
        checkViewAttached()
        // Passing null continues from the stored page, while passing 1 starts over.
        pageNumber?.let { page = it }
        getView()?.showLoading()

        // 每页20个
        val disposable = model.getCommentList(nodeId, page, 20)
            .subscribe({
                getView()?.run {
                    dismissLoading()
                    if (it.code != 0) {
                        showError(it.msg, it.code)
                    } else {
                        // Page 1 replaces the shown list or shows the empty state; later pages are
                        // appended.
                        if (page == 1) {
                            if (it.data.list.isNotEmpty()) {
                                showContent(it.data.list)
                            } else {
                                showEmpty()
                            }
                        } else {
                            addContent(it.data.list)
                        }

                        // A short page, for example 13 items, is taken as the last one and turns
                        // off further loading.
                        if (it.data.list.size < 20) {
                            showNoLoadMore()
                        }

                        // The counter advances only on success, so after a failed or error-coded
                        // response the next call asks for the same page again.
                        page += 1
                    }
                }
            }, {
                getView()?.run {
                    dismissLoading()
                    // Transport or parsing failures are turned into a message and code by the
                    // exception handler before they reach the view.
                    showError(ExceptionHandler.handleException(it), ExceptionHandler.errorCode)
                }
            })
        addDisposable(disposable)
    }
}

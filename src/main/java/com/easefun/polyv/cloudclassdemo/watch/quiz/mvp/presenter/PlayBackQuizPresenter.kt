/*
 * Loads a paged quiz list for one node and turns each response into view calls: page 1 replaces or
 * empties the list, later pages append, and a short page signals the end. Loading is shown before
 * the request and hidden in both the success and error callbacks. pageIndex persists between
 * calls, and the subscription is passed to addDisposable.
 */
package com.easefun.polyv.cloudclassdemo.watch.quiz.mvp.presenter

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.base.BasePresenter
import com.welletec.baselibs.net.exception.ApiExceptionHandler as ExceptionHandle
import com.easefun.polyv.cloudclassdemo.bean.BackQuizBean
import com.easefun.polyv.cloudclassdemo.watch.quiz.mvp.contract.PlayBackQuizBackContract
import com.easefun.polyv.cloudclassdemo.watch.quiz.mvp.model.PlayBackQuizModel
import io.reactivex.functions.Consumer

class PlayBackQuizPresenter : BasePresenter<PlayBackQuizBackContract.PlayBackQuizView>(), PlayBackQuizBackContract.Presenter {

    private val model by lazy { PlayBackQuizModel() }

    private var pageIndex = 1

    override fun loadQuizList( nodeId: String, integer: Int?) {
        checkViewAttach()
        // Passing 1 restarts from the first page, while null continues from the stored pageIndex.
        pageIndex = integer ?: pageIndex
        view?.showLoading()
        val disposable = model
            .loadQuizList(nodId = nodeId, pageIndex = pageIndex, pageSize = 20)
            .subscribe(object : Consumer<BaseBean<BackQuizBean>?> {
                override fun accept(bean: BaseBean<BackQuizBean>?) {
                    view?.let {
                        it.hideLoading()
                        if (bean!!.code != 0) {
                            it.showError(bean.msg, bean.code)
                        } else {
                            if (pageIndex == 1) {
                                if (bean.data.list.isNotEmpty()) {
                                    it.showQuizList(bean.data.list)
                                } else {
                                    it.showEmpty()
                                }
                            } else {
                                it.appendQuizList(bean.data.list)
                            }
                            // With page size 20, a response of 20 items keeps loading open and 19
                            // or fewer triggers showNoMore.
                            if (bean.data.list.size < 20) {
                                it.showNoMore()
                            }
                            // Only a code-0 response advances the page; failures and errors keep
                            // it, so a retry requests the same page.
                            pageIndex++
                        }
                    }
                }
            }, object : Consumer<Throwable> {
                override fun accept(e: Throwable) {
                    view?.let {
                        it.hideLoading()
                        it.showError(ExceptionHandle.handleException(e), ExceptionHandle.errorCode)
                    }
                }
            })
        addDisposable(disposable)
    }

}

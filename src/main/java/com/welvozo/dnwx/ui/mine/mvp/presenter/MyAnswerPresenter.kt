/*
 * Drives the answer screens. Each request method follows the same steps: it checks that the view
 * is attached, shows a loading indicator, and hands an Rx call from MyAnswerModel to
 * addSubscription. When the call finishes, it dismisses loading and sends the result to the view.
 * A response with a nonzero code goes to showError with the server message, and a thrown error is
 * turned into a message and code by ApiExceptionHandler. The paging method keeps pageIndex between
 * calls, so a null page number carries on from the last page that loaded.
 */
package com.welvozo.dnwx.ui.mine.mvp.presenter

import com.welletec.baselibs.base.BasePresenter
import com.welletec.baselibs.net.exception.ApiExceptionHandler
import com.welletec.baselibs.utils.JsonUtils
import com.welvozo.dnwx.ui.mine.contract.MyAnswerContract
import com.welvozo.dnwx.ui.mine.mvp.model.MyAnswerModel

class MyAnswerPresenter : BasePresenter<MyAnswerContract.View2>(), MyAnswerContract.Presenter {


    private val model : MyAnswerModel by lazy {
        MyAnswerModel()
    }

    /**
     * Next page to request, starting at 1. It moves forward only after a successful page load, so
     * after a failure, calling again with null retries the same page.
     */
    private var pageIndex = 1

    override fun requestMyAnswers(node_id: String) {
        checkViewAttached()
        mRootView?.showLoading()
        addSubscription(model.fetchCourseDetail(node_id)
            .subscribe({ bean ->
                mRootView?.let {
                    it.dismissLoading()
                    if (bean.code != 0){
                        it.showError(bean.msg,bean.code)
                    }else{
                        it.showCourseDetail(bean.data,bean.timestamp)
                    }
                }
            },{ throwable ->
                mRootView?.let {
                    it.dismissLoading()
                    val exceptionHandler = ApiExceptionHandler
                    it.showError(exceptionHandler.handle(throwable),exceptionHandler.errorCode())
                }
            }))
    }

    override fun requestDeleteAnswers(feedback_id: ArrayList<String>) {
        // The ids go into a JSON body under the key feedback_ids, and an empty list is sent as it
        // is.
        val params = hashMapOf<String, Any>("feedback_ids" to feedback_id)
        checkViewAttached()
        mRootView?.showLoading()
        addSubscription(model.submitAnswer(JsonUtils.encode(params))
            .subscribe({ bean ->
                mRootView?.let {
                    it.dismissLoading()
                    if (bean.code != 0){
                        it.showError(bean.msg,bean.code)
                    }else{
                        it.showSearchResult(bean.msg)
                    }
                }
            },{ throwable ->
                mRootView.let {
                    it?.dismissLoading()
                    val exceptionHandler = ApiExceptionHandler
                    it?.showError(exceptionHandler.handle(throwable),exceptionHandler.errorCode())
                }
            }))
    }

    override fun requestAnswerPage(pageNo: Int?) {
        checkViewAttached()
        // A non-null pageNo restarts paging at that page, for example 1 on refresh. Null keeps the
        // stored value, which is how load-more continues.
        pageIndex = pageNo ?: pageIndex
        mRootView?.showLoading()
        addSubscription(model.fetchMyAnswers(pageIndex,20)
            .subscribe({ bean ->
                mRootView?.let {
                    it.dismissLoading()
                    if (bean.code != 0){
                        it.showError(bean.msg,bean.code)
                    }else{
                        // Page 1 either replaces the list or shows the empty state, and later
                        // pages append. For example, with pageIndex 1 and 20 items, showMyAnswers
                        // runs, loading is not completed, and pageIndex becomes 2.
                        if (pageIndex==1){
                            if (bean.data.list.isNotEmpty()){
                                it.showMyAnswers(bean.data.list)
                            }else{
                                it.freshEmpty()
                            }
                        }else{
                            it.setLoadMore(bean.data.list)
                        }
                        // Fewer items than the requested page size of 20 means there is no further
                        // page, so 7 items ends paging. Exactly 20 leaves paging open, even if the
                        // next page then comes back empty.
                        if (bean.data.list.size<20){
                            it.setLoadComplete()
                        }
                        pageIndex++
                    }
                }
            },{ throwable ->
                mRootView?.let {
                    it.dismissLoading()
                    val exceptionHandler = ApiExceptionHandler
                    it.showError(exceptionHandler.handle(throwable),exceptionHandler.errorCode())
                }
            }))
    }
}

/*
 * Pages through the user's feedback list 20 items at a time using MyFeedBackModel. pageIndex
 * persists between calls: a pageNo argument restarts at that page, null continues, and each
 * successful response moves it forward by one. The first page fills the list or shows the empty
 * state, later pages append, and a short page tells the view that loading is complete.
 */
package com.welvozo.dnwx.ui.mine.mvp.presenter

import com.welletec.baselibs.base.BasePresenter
import com.welletec.baselibs.net.exception.ApiExceptionHandler
import com.welvozo.dnwx.ui.mine.contract.FeedbackListContract
import com.welvozo.dnwx.ui.mine.mvp.model.MyFeedBackModel

class MyFeedBackPresenter : BasePresenter<FeedbackListContract.View2>(),FeedbackListContract.Presenter {

    private val model : MyFeedBackModel by lazy {
        MyFeedBackModel()
    }

    private var pageIndex = 1

    override fun requestFeedbackPage(pageNo: Int?) {
        checkViewAttached()
        // A failed request leaves pageIndex unchanged, so calling again with null retries the same
        // page.
        pageIndex = pageNo ?: pageIndex
        mRootView?.showLoading()
        addSubscription(model.fetchMyFeedbacks(pageIndex,20)
            .subscribe({ bean ->
                mRootView?.let {
                    it.dismissLoading()
                    if (bean.code != 0){
                        it.showError(bean.msg,bean.code)
                    }else{
                        if (pageIndex==1){
                            if (bean.data.list.isNotEmpty()){
                                it.showFeedbackList(bean.data.list)
                            }else{
                                it.freshEmpty()
                            }
                        }else{
                            it.setLoadMore(bean.data.list)
                        }
                        // For example, 20 items on page 3 keeps load-more open and moves on to
                        // page 4, while 12 items ends paging and pageIndex still increments.
                        if (bean.data.list.size<20){
                            it.setLoadComplete()
                        }
                        pageIndex++
                    }
                }
            },{ throwable ->
                mRootView?.let {
                    it.dismissLoading()
                    with(ApiExceptionHandler){
                        it.showError(handle(throwable),errorCode())
                    }
                }
            }))
    }
}

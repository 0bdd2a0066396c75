/*
 * Loads two weekly-learning results for a View2, each as an independent request: one keyed by a
 * course id, one with no arguments. Both show a loading indicator, call the model and dispatch on
 * the response code. Code 0 sends the data to the view, and any other code or a thrown error goes
 * to showError.
 */
package com.welvozo.dnwx.ui.mine.mvp.presenter

import com.welletec.baselibs.base.BasePresenter
import com.welletec.baselibs.net.exception.ApiExceptionHandler
import com.welvozo.dnwx.ui.mine.contract.WeeklyLearnContract
import com.welvozo.dnwx.ui.mine.mvp.model.LearnWeeklyModel

class LearnWeeklyPresenter : BasePresenter<WeeklyLearnContract.View2>(), WeeklyLearnContract.Presenter {
    /**
     * Created on first use, by whichever request runs first.
     */
    private val model:LearnWeeklyModel by lazy { LearnWeeklyModel() }

    override fun requestWeeklyLearn(course_id: String) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = model.fetchLearnWeekly(course_id)
            .subscribe({ bean ->
                mRootView?.run {
                    dismissLoading()
                    when(bean.code){
                        0 -> showWeeklyLearn(bean.data)
                        else -> showError(bean.msg, bean.code)
                    }
                }
            },{ e ->
                mRootView?.run {
                    dismissLoading()
                    // Kotlin evaluates arguments left to right, so handle(e) runs before
                    // getThrowCode() is read.
                    showError(ApiExceptionHandler.handle(e), ApiExceptionHandler.getThrowCode())
                }
            })
        addSubscription(disposable)
    }

    override fun requestWeeklyCourses() {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = model.fetchWeeklyCourses()
            .subscribe({ bean ->
                mRootView?.run {
                    dismissLoading()
                    when(bean.code){
                        0 -> showWeeklyCourses(bean.data)
                        else -> showError(bean.msg, bean.code)
                    }
                }
            },{ e ->
                mRootView?.run {
                    dismissLoading()
                    showError(ApiExceptionHandler.handle(e), ApiExceptionHandler.getThrowCode())
                }
            })
        addSubscription(disposable)
    }
}

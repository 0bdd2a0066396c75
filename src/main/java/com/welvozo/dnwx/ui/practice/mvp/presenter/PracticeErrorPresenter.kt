/*
 * Loads practice collection data through PracticeCollectListRepository and reports each result
 * back on the attached view. All three request methods follow one order: check the view, show
 * loading, subscribe to a repository call, then dismiss loading and route the response. A response
 * with code 0 passes its data to a view method; any other code, or a thrown error, goes to
 * showError.
 */
package com.welvozo.dnwx.ui.practice.mvp.presenter

import com.welletec.baselibs.base.BaseBean
import com.welletec.baselibs.base.BasePresenter
import com.welletec.baselibs.net.exception.ApiExceptionHandler
import com.welvozo.dnwx.bean.PracticeCollectBean
import com.welvozo.dnwx.practice.contract.PracticeCollectContract
import com.welvozo.dnwx.repository.PracticeCollectListRepository

class PracticeErrorPresenter : BasePresenter<PracticeCollectContract.View2>(), PracticeCollectContract.Presenter{
    /**
     * Built lazily on the first request, then reused by every later request from this presenter.
     */
    private val model: PracticeCollectListRepository by lazy{ PracticeCollectListRepository() }

    override fun requestCollectDetail(subject_id: String) {
        checkViewAttached()
        mRootView?.showLoading()
        // The Disposable from subscribe goes to addSubscription. If mRootView is null when the
        // result arrives, the apply block is skipped and nothing is shown.
        addSubscription(model.loadCollectDetail(subject_id).subscribe(
            { t: BaseBean<PracticeCollectBean> ->
                mRootView?.apply {
                    dismissLoading()
                    // Only code 0 counts as success. For example, code 2 sends its msg and 2 to
                    // showError, and the data is never shown.
                    if (t.code != 0) {
                        showError(t.msg, t.code)
                    } else {
                        showCollectDetail(t.data)                //返回结果
                    }
                }
            },
            {throwable ->
                mRootView?.apply {
                    dismissLoading()
                    showError(ApiExceptionHandler.handleException(throwable), ApiExceptionHandler.errorCode)
                }
            }
        ))
    }

    override fun requestCollectList(type: Int, subject_id: String, plate: String, status: Int) {
        checkViewAttached()
        mRootView?.showLoading()
        // The first two arguments are always 1 and 999. Only type, subject_id, plate and status
        // come from the caller.
        addSubscription(model.loadCollectListByPlate(1, 999, type, subject_id, plate, status).subscribe(
            {t ->
                mRootView?.apply {
                    dismissLoading()
                    if (t.code != 0){
                        showError(t.msg, t.code)
                    }else{
                        showCollectSubjects(t.data)
                    }
                }
            },
            {throwable ->
                mRootView?.apply {
                    dismissLoading()
                    showError(ApiExceptionHandler.handleException(throwable), ApiExceptionHandler.errorCode)
                }
            }
        ))
    }

    override fun requestCollectAdd(subject_id: String, plate: String) {
        checkViewAttached()
        mRootView?.showLoading()
        // This calls loadCollectByPlate with the same fixed 1 and 999, and success goes to
        // showCollectList rather than showCollectSubjects.
        addSubscription(model.loadCollectByPlate(1, 999, subject_id, plate).subscribe(
            {t ->
                mRootView?.apply {
                    dismissLoading()
                    if (t.code != 0){
                        showError(t.msg, t.code)
                    }else{
                        showCollectList(t.data)
                    }
                }
            },
            {throwable ->
                mRootView?.apply {
                    dismissLoading()
                    showError(ApiExceptionHandler.handleException(throwable), ApiExceptionHandler.errorCode)
                }
            }
        ))
    }
}

/*
 * Loads a course's chapter list for a BackChapterContract view. loadChapters JSON-encodes a
 * one-entry parameter map and subscribes to BackChapterModel.getChapterList. It calls showLoading
 * before the request, and both callbacks call dismissLoading. A response with code 0 sends its
 * data to showChapterList, and any other code goes to showError. A thrown error is converted by
 * ApiExceptionHandler.
 */
package com.easefun.polyv.cloudclassdemo.watch.chapter.mvp.presenter

import com.welletec.baselibs.base.BasePresenter
import com.welletec.baselibs.net.exception.ApiExceptionHandler as ExceptionHandler
import com.welletec.baselibs.utils.JsonUtils
import com.easefun.polyv.cloudclassdemo.watch.chapter.mvp.contract.BackChapterContract
import com.easefun.polyv.cloudclassdemo.watch.chapter.mvp.model.BackChapterModel

class BackChapterPresenter : BasePresenter<BackChapterContract.View>(),
    BackChapterContract.Presenter {
    /**
     * The model is created on the first call to loadChapters, not with the presenter.
     */
    private val model: BackChapterModel by lazy { BackChapterModel() }

    override fun loadChapters(course_id: String) {
        val map = hashMapOf<String, Any>()
        // The only request parameter is course_id, passed through JsonUtils.encode.
        map["course_id"] = course_id
        checkViewAttach()
        mRootView?.showLoading()
        val disposable = model.getChapterList(
            JsonUtils.encode(map)
        )
            .subscribe(
                { base ->
                    mRootView?.apply {
                        dismissLoading()
                        if (base.code != 0) {
                            showError(base.msg, base.code)
                        } else {
                            showChapterList(base.data)
                        }
                    }
                },
                { e ->
                    mRootView?.apply {
                        dismissLoading()
                        // For failed requests, ApiExceptionHandler supplies both the message and
                        // the error code.
                        showError(
                            ExceptionHandler.handleException(e),
                            ExceptionHandler.errorCode
                        )
                    }
                }
            )
        unDispose(disposable)
    }
}

/*
 * Loads a topic's details and follows or unfollows that topic for a TopicDetailContract.View2. All
 * three requests share one TopicDetailRepository and the same flow: show loading, call the
 * repository, dismiss loading, then pass code 0 to a success callback and any other code or a
 * thrown error to showError. The follow calls take a prebuilt RequestBody from the caller, while
 * the detail call takes only theme_id.
 */
package com.welvozo.dnwx.ui.community.mvp.presenter

import com.welletec.baselibs.base.BasePresenter
import com.welletec.baselibs.net.exception.ApiExceptionHandler
import com.welvozo.dnwx.ui.community.contract.TopicDetailContract
import com.welvozo.dnwx.ui.community.api.TopicDetailRepository
import okhttp3.RequestBody

class TopicDetailPresenter : BasePresenter<TopicDetailContract.View2>(), TopicDetailContract.Presenter {

    /**
     * Created on the first request and shared by all three calls.
     */
    private val model: TopicDetailRepository by lazy {
        TopicDetailRepository()
    }

    override fun requestTopic(theme_id: String) {
        checkViewAttached()
        mRootView?.showLoading()
        addSubscription(model.fetchTopicDetail(theme_id)
            .subscribe(
                {
                    mRootView?.dismissLoading()
                    // A nonzero code is a failure reported by the server and is shown with its own
                    // msg; the detail data is used only on code 0.
                    if (it.code != 0) {
                        mRootView?.showError(it.msg, it.code)
                    } else {
                        mRootView?.showTopicDetail(it.data)
                    }
                },
                { _error ->
                    mRootView?.dismissLoading()
                    // Kotlin's left-to-right argument order evaluates message(_error) before the
                    // parameterless code().
                    mRootView?.showError(ApiExceptionHandler.message(_error), ApiExceptionHandler.code())
                }
            )
        )
    }

    /**
     * Sends the caller's requestBody as it is, as a topic unfollow; success only calls showNoMore
     * and shows no returned data.
     */
    override fun requestCancelTopicFollow(requestBody: RequestBody) {
        checkViewAttached()
        mRootView?.showLoading()
        addSubscription(model.cancelThemeAttention(requestBody)
            .subscribe(
                {
                    mRootView?.dismissLoading()
                    if (it.code != 0) {
                        mRootView?.showError(it.msg, it.code)
                    } else {
                        // Unfollow and follow report success through different callbacks,
                        // showNoMore here and hideProgress below, so the view tells the two
                        // outcomes apart by which one is called.
                        mRootView?.showNoMore()
                    }
                },
                { _error ->
                    mRootView?.dismissLoading()
                    mRootView?.showError(ApiExceptionHandler.message(_error), ApiExceptionHandler.code())
                }
            )
        )
    }

    /**
     * Sends the caller's requestBody as it is, as a topic follow; success only calls hideProgress.
     */
    override fun requestTopicFollow(requestBody: RequestBody) {
        checkViewAttached()
        mRootView?.showLoading()
        addSubscription(model.addThemeAttention(requestBody)
            .subscribe(
                {
                    mRootView?.dismissLoading()
                    if (it.code != 0) {
                        mRootView?.showError(it.msg, it.code)
                    } else {
                        mRootView?.hideProgress()
                    }
                },
                { _error ->
                    mRootView?.dismissLoading()
                    mRootView?.showError(ApiExceptionHandler.message(_error), ApiExceptionHandler.code())
                }
            )
        )
    }
}

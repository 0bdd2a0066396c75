/*
 * Loads hot topics and section lists for a keyword and submits a new post, driving a
 * SectionListContract.View2 through each request. Every request follows the same pattern: show
 * loading, subscribe to a ForumRepository call, dismiss loading, then send a response with code 0
 * to a view callback and any other code or a thrown error to showError. Posting with images is a
 * two-step chain: uploadImages runs first, and only its successful result triggers submitPost,
 * which writes the returned image list into the post map before encoding it as JSON.
 */
package com.welvozo.dnwx.ui.community.mvp.presenter

import com.welletec.baselibs.base.BasePresenter
import com.welletec.baselibs.net.exception.ApiExceptionHandler
import com.welletec.baselibs.utils.JsonUtils
import com.welvozo.dnwx.ui.community.contract.SectionListContract
import com.welvozo.dnwx.ui.community.api.ForumRepository

class PostInvitationPresenter : BasePresenter<SectionListContract.View2>(), SectionListContract.Presenter {

    /**
     * Created on first use, so no repository exists until the first request; every request after
     * that shares the same instance.
     */
    private val model: ForumRepository by lazy {
        ForumRepository()
    }

    override fun requestHotTopics(keywords: String?) {
        checkViewAttached()
        mRootView?.showLoading()
        addSubscription(model.fetchHotTopics(keywords)
            .subscribe(
                {
                    mRootView?.dismissLoading()
                    // A nonzero code is a failure reported by the server and reaches showError
                    // with the server's msg and code; only code 0 shows data.
                    if (it.code != 0) {
                        mRootView?.showError(it.msg, it.code)
                    } else {
                        mRootView?.showHotTopics(it.data)
                    }
                },
                { _error ->
                    mRootView?.dismissLoading()
                    // Kotlin evaluates arguments left to right, so message(_error) runs before
                    // code(), which is given no error of its own; keep the two in this order.
                    mRootView?.showError(ApiExceptionHandler.message(_error), ApiExceptionHandler.code())
                }
            )
        )
    }

    override fun requestSectionPosts(keywords: String?) {
        checkViewAttached()
        mRootView?.showLoading()
        addSubscription(model.fetchSections(keywords)
            .subscribe(
                {
                    mRootView?.dismissLoading()
                    if (it.code != 0) {
                        mRootView?.showError(it.msg, it.code)
                    } else {
                        mRootView?.showSections(it.data)
                    }
                },
                { _error ->
                    mRootView?.dismissLoading()
                    mRootView?.showError(ApiExceptionHandler.message(_error), ApiExceptionHandler.code())
                }
            )
        )
    }

    override fun requestSections(map: HashMap<String, Any>, imgs: ArrayList<String>) {
        // An empty imgs list skips the upload and sends the map as it is, with no imgs key added.
        if (imgs.isNotEmpty()) {
            // Upload the images first, then submit the post with the returned image list
            checkViewAttached()
            mRootView?.showLoading()
            addSubscription(model.uploadImages(imgs)
                .subscribe(
                    {
                        // If the view is gone when the upload succeeds, apply is skipped and the
                        // post is never submitted.
                        mRootView?.apply {
                            dismissLoading()
                            if (it.code != 0) {
                                showError(it.msg, it.code)
                            } else {
                                // Example: with two local paths, the upload runs once, and the
                                // list from it.data.imgs, not the local paths, goes into the post.
                                submitPost(map, it.data.imgs)
                            }
                        }
                    },
                    { _error ->
                        mRootView?.dismissLoading()
                        mRootView?.showError(ApiExceptionHandler.message(_error), ApiExceptionHandler.code())
                    }
                )
            )
        } else {
            checkViewAttached()
            mRootView?.showLoading()
            addSubscription(model.submitTopic(JsonUtils.encode(map))
                .subscribe(
                    {
                        mRootView?.dismissLoading()
                        if (it.code != 0) {
                            mRootView?.showError(it.msg, it.code)
                        } else {
                            // hideProgress is the success signal for a submitted post; the
                            // response data is not used.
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

    private fun submitPost(map: HashMap<String, Any>, imgs: ArrayList<String>) {
        // Writes into the caller's map and overwrites any existing imgs entry, so the map passed
        // to requestSections is changed.
        map["imgs"] = imgs
        checkViewAttached()
        // Loading is shown again here because the upload callback already dismissed it.
        mRootView?.showLoading()
        addSubscription(model.submitTopic(JsonUtils.encode(map))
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

/*
 * Drives the feedback edit screen: it loads the list of feedback types and submits feedback,
 * uploading images first when there are any. Each public method checks that the view is attached,
 * shows loading, subscribes to a FeedbackApi call and registers the Disposable through
 * addSubscription. A nonzero response code goes to showError with the server's msg and code, and a
 * thrown error goes to showError through ApiExceptionHandler. Success goes to a screen-specific
 * view callback. With images, submission is two chained requests, uploadImages then
 * submitFeedback2, and the loading indicator stays up across both.
 */
package com.welvozo.dnwx.ui.mine.mvp.presenter

import com.welletec.baselibs.base.BasePresenter
import com.welletec.baselibs.net.exception.ApiExceptionHandler
import com.welletec.baselibs.utils.JsonUtils
import com.welvozo.dnwx.ui.mine.contract.FeedbackContract
import com.welvozo.dnwx.ui.mine.request.FeedbackApi

import io.reactivex.disposables.Disposable

import java.util.ArrayList

class EditFeedBackPresenter : BasePresenter<FeedbackContract.View2>(), FeedbackContract.Presenter {
    /**
     * Built lazily on the first request and then reused for every later call from this presenter.
     */
    private val model: FeedbackApi by lazy { FeedbackApi() }

    override fun requestFeedbackTypes() {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable =
            model.fetchFeedbackTypes()
                .subscribe({
                    // If the view was detached before the response arrives, mRootView is null and
                    // the whole block is skipped, dismissLoading included.
                    mRootView?.run {
                        this.dismissLoading()
                        if (it.code != 0) {
                            mRootView?.showError(it.msg, it.code)
                        } else {
                            showFeedbackTypes(it.data)
                        }
                    }

                }
                    , {
                        mRootView?.run {
                            this.dismissLoading()
                            showError(ApiExceptionHandler.getMessage(it), ApiExceptionHandler.getCode())
                        }
                    })
        addSubscription(disposable)
    }

    override fun submitFeedback(type: String, desc: String, images: ArrayList<String>?) {
        checkViewAttached()
        mRootView?.showLoading()
        var disposable: Disposable
        if (images != null) {// 存在图片
            // A successful upload does not dismiss loading here; submitFeedback2 does that when
            // the second request finishes, so the indicator covers both calls. Only a failed
            // upload dismisses it at this point.
            disposable = model.uploadImages(images)
                .subscribe({
                    mRootView?.run {
                        if (it.code != 0) {
                            this.dismissLoading()
                            mRootView?.showError(it.msg, it.code)
                        } else {
                            // The image list that the upload response returns is sent with the
                            // feedback, not the local paths passed in.
                            submitFeedback2(type, desc, imgs = it.data.imgs)
                        }
                    }
                }
                    , {
                        mRootView?.run {
                            this.dismissLoading()
                            showError(ApiExceptionHandler.getMessage(it), ApiExceptionHandler.getCode())
                        }
                    })
        } else {
            // Without images the body holds only type and desc, and it goes to submitForm rather
            // than the submitFeedback endpoint used on the image path.
            val map = hashMapOf<String, Any?>()
            map.put("type", type)
            map.put("desc", desc)

            disposable = model.submitForm(JsonUtils.encoder.encode(map))
                .subscribe({
                    mRootView?.run {
                        this.dismissLoading()
                        if (it.code != 0) {
                            mRootView?.showError(it.msg, it.code)
                        } else {
                            showSubmitResult(it.msg)
                        }
                    }
                }
                    , {
                        mRootView?.run {
                            this.dismissLoading()
                            showError(ApiExceptionHandler.getMessage(it), ApiExceptionHandler.getCode())
                        }
                    })
        }

        addSubscription(disposable)
    }

    private fun submitFeedback2(type: String, desc: String, imgs: ArrayList<String>?) {
        checkViewAttached()

        val map = hashMapOf<String, Any?>()
        map.put("type", type)
        map.put("desc", desc)
        // imgs may be null, and the map's Any? value type allows a null images entry.
        map.put("images", imgs)

        val disposable =
            model.submitFeedback(
                JsonUtils.encoder.encode(map)
            )
                .subscribe({
                    mRootView?.run {
                        this.dismissLoading()
                        if (it.code != 0) {
                            mRootView?.showError(it.msg, it.code)
                        } else {
                            showSubmitResult(it.msg)
                        }
                    }

                }
                    , {
                        mRootView?.run {
                            this.dismissLoading()
                            showError(ApiExceptionHandler.getMessage(it), ApiExceptionHandler.getCode())
                        }
                    })

        addSubscription(disposable)
    }


}

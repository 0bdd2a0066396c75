/*
 * Declares the feedback contract: requestFeedbackTypes supplies the types for the view to list.
 * submitFeedback sends content, contact and an optional list of image strings, and the outcome is
 * reported through showSubmitResult or showError.
 */
package com.welvozo.dnwx.ui.mine.contract

import com.welletec.baselibs.base.BasePresenter2
import com.welletec.baselibs.base.LoadingView
import com.welvozo.dnwx.bean.FeedBackTypeBean

interface FeedbackContract {

    interface View2 : LoadingView {
        fun showFeedbackTypes(types: List<FeedBackTypeBean>)
        fun showError(msg: String, errorCode: Int)
        fun showSubmitResult(result: String)
    }

    interface Presenter : BasePresenter2<View2> {

        fun requestFeedbackTypes()

        fun submitFeedback(content: String, contact: String, images: ArrayList<String>?)
    }
}

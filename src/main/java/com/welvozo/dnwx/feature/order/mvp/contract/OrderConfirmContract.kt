/*
 * Defines the MVP pair for order confirmation. The presenter sends request bodies to preview or to
 * submit an order. The view receives the preview, the submit result, or an error message with its
 * code, and gets loading states through LoadingView.
 */
package com.welvozo.dnwx.feature.order.mvp.contract

import com.welletec.baselibs.base.BasePresenter2
import com.welletec.baselibs.base.LoadingView
import com.welvozo.dnwx.bean.OrderPreviewBean
import com.welvozo.dnwx.bean.SubmitOrderBean
import okhttp3.RequestBody

interface OrderConfirmContract {
    interface OrderConfirmView : LoadingView {
        fun showOrderPreview(preview: OrderPreviewBean)
        fun showSubmitResult(result: SubmitOrderBean)
        fun showError(msg: String, errorCode: Int)
    }

    interface OrderConfirmPresenter : BasePresenter2<OrderConfirmView> {
        fun previewOrder(body: RequestBody)
        fun submitOrder(body: RequestBody)
    }
}

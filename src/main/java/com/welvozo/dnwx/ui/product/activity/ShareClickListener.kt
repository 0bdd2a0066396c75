/*
 * On click, opens a share popup for the product, but does nothing while the product name is still
 * empty. Choosing option 8 shares a WeChat mini program page whose path carries the product id,
 * along with the name, description and cover bitmap.
 */
package com.welvozo.dnwx.ui.product.activity

import android.view.Gravity
import android.view.View
import com.welvozo.dnwx.view.popwindow.SharePopup
import com.welvozo.dnwx.wxapi.WeChatHelper

internal class ShareClickListener(private val activity: ProductDetailActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        if (activity.productName.isEmpty()) return

        val sharePopup = SharePopup.Factory.create(activity, 2)
        sharePopup.clickListener = {
            when (it) {
                8 -> WeChatHelper.shareMiniProgram(activity, activity.productName, activity.productDesc, activity.coverBitmap, "pages/shopping/pages/shopping/courseDetail?id=" + activity.productId, false)
            }
        }
        sharePopup.show(view, Gravity.BOTTOM, 0, 0)
    }
}

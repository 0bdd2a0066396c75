/*
 * On a tap, launches CourseClassifyActivity with the bound product type's name and id, using the
 * context of the row's view.
 */
package com.welvozo.dnwx.ui.home.adapter

import android.view.View

import com.welvozo.dnwx.bean.ProductTypeBean
import com.welvozo.dnwx.ui.home.activity.CourseClassifyActivity

internal class SendMoreClickListener(
    private val itemView: View,
    private val bean: ProductTypeBean
) : View.OnClickListener {
    override fun onClick(v: View?) {
        CourseClassifyActivity.launch(itemView.context, bean.name, bean.id, "")
    }
}

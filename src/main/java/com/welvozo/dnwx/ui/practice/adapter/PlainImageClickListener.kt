/*
 * Hands an image tap in rendered rich text to ImagePreviewer with the full source list, the tapped
 * index and this view's context.
 */
package com.welvozo.dnwx.ui.practice.adapter

import android.view.View
import com.welletec.baselibs.utils.ImagePreviewer
import com.zzhoujay.richtext.callback.OnImageClickListener

internal class PlainImageClickListener constructor(private val view: View) : OnImageClickListener {
    override fun imageClicked(source: List<String>, position: Int) {
        ImagePreviewer.preview(view.context, position, source)
    }
}

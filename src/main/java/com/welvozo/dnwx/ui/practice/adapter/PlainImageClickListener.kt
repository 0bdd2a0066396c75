package com.welvozo.dnwx.ui.practice.adapter

import android.view.View
import com.welletec.baselibs.utils.ImagePreviewer
import com.zzhoujay.richtext.g.i

/**
 * Opens the previewer at the tapped image among all images of the text.
 */
internal class PlainImageClickListener constructor(private val view: View) : i {
    override fun a(source: List<String>, position: Int) {
        ImagePreviewer.preview(view.context, position, source)
    }
}

/*
 * Posted to a regular row's cover image, it runs after layout, sizes the image height from its
 * measured width, then loads item.cover as a rounded image.
 */
package com.welvozo.dnwx.ui.community.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.InvitationList
import com.app.utils.ImageLoader
import com.welvozo.dnwx.view.CornersImageView

class CoverImageLoader(
    val view: View,
    val adapter: InvitationAdapter,
    val holder: RecyclerView.ViewHolder,
    val item: InvitationList,
    val position: Int
) : Runnable {
    override fun run() {
        val contentImg = view.findViewById<CornersImageView>(R.id.content_img)
        contentImg.layoutParams.let {
            // Integer math keeps a 266:125 ratio, e.g. a width of 532 gives a height of 250.
            it.height = (contentImg.width * 125) / 266
            contentImg.layoutParams = it
        }
        ImageLoader.loadRoundedImage(
            view.context,
            item.cover,
            contentImg,
        )
    }
}

/*
 * Binds banner pages to item_banner, loading each BannerBean's photo into banner_image with Glide.
 * A loading placeholder is shown while the image loads, and an error drawable is shown if loading
 * fails.
 */
package com.welvozo.dnwx.ui.home.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.BannerBean
import com.zhpan.bannerview.BaseBannerAdapter
import com.zhpan.bannerview.BaseViewHolder

class HomeBannerAdapter : BaseBannerAdapter<BannerBean>() {
    override fun getLayoutId(i: Int): Int {
        return R.layout.item_banner
    }

    override fun onBind(holder: BaseViewHolder<BannerBean>?, bean: BannerBean?, position: Int, pageSize: Int) {
        val bannerView = holder?.itemView?.findViewById<ImageView>(R.id.banner_image)
        // A photo URL containing ".gif" anywhere is decoded as an animated GIF. Every other case,
        // including a null bean or photo, takes the bitmap path.
        if (bean?.photo?.contains(".gif") == true) {
            Glide.with(bannerView!!)
                    .asGif()
                    .load(bean.photo)
                    .error(R.drawable.ic_load_error)
                    .placeholder(R.drawable.ic_loading)
                    .into(bannerView)
        } else {
            Glide.with(bannerView!!)
                    .asBitmap()
                    .load(bean?.photo)
                    .error(R.drawable.ic_load_error)
                    .placeholder(R.drawable.ic_loading)
                    .into(bannerView)
        }
    }
}

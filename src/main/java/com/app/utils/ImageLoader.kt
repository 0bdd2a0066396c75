package com.app.utils

import android.app.Activity
import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.welvozo.dnwx.R

object ImageLoader {

    fun loadRoundedImage(context: Context, url: String?, imageView: ImageView, radius: Int = 5) {
        // The context must be an Activity, because any other Context type throws
        // ClassCastException at this cast.
        val act = context as Activity
        if (isActivityDestroyed(act)) {
            return
        }
        // Any URL containing ".gif" anywhere loads as an animated GIF. All other URLs decode as a
        // still bitmap.
        if (url?.contains(".gif") == true) {
            Glide.with(act).asGif()
                .load(url)
                .apply(RequestOptions.bitmapTransform(RoundedCorners(DensityUtils.dpToPx(radius.toFloat()))))
                .error(R.drawable.ic_load_error)
                .placeholder(R.drawable.ic_loading)
                .into(imageView)
        } else {
            Glide.with(act).asBitmap()
                .load(url ?: "")
                .apply(RequestOptions.bitmapTransform(RoundedCorners(DensityUtils.dpToPx(radius.toFloat()))))
                .error(R.drawable.ic_load_error)
                .placeholder(R.drawable.ic_loading)
                .into(imageView)
        }
    }

    fun loadImageWithTransform(
        context: Context,
        url: String?,
        imageView: ImageView,
        radius: Float,
        leftTopCorner:Boolean = false,
        rightTopCorner:Boolean = false,
        leftBottomCorner:Boolean = false,
        rightBottomCorner:Boolean = false
    ) {
        val act = context as Activity
        if (isActivityDestroyed(act)) {
            return
        }
        // The radius is given in dp and converted to pixels here. Only the corners enabled by
        // setCorners are rounded.
        val transform = RoundedCornerTransform(context, DensityUtils.dpToPx(radius))
        transform.setCorners(leftTopCorner, rightTopCorner, leftBottomCorner, rightBottomCorner)
        val requestOptions = RequestOptions()
            .transform(transform)
        Glide.with(act).asBitmap()
            .load(url ?: "")
            .apply(requestOptions)
            .error(R.drawable.ic_load_error)
            .placeholder(R.drawable.ic_loading)
            .into(imageView)
    }

    fun loadHeadImage(context: Context, url: String?, imageView: ImageView) {
        val act = context as Activity
        if (isActivityDestroyed(act)) {
            return
        }
        if (url?.contains(".gif") == true) {
            Glide.with(act).asGif()
                .load("$url?width=${imageView.width * 2}")
                .apply(RequestOptions.bitmapTransform(CircleCrop()))
                .error(R.mipmap.ic_head_error)
                .placeholder(R.mipmap.ic_head_error)
                .into(imageView)
        } else {
            Glide.with(act).asBitmap()
                .load("$url?width=${imageView.width * 2}")
                .apply(RequestOptions.bitmapTransform(CircleCrop()))
                .error(R.mipmap.ic_head_error)
                .placeholder(R.mipmap.ic_head_error)
                .into(imageView)
        }
    }

    private fun isActivityDestroyed(activity: Activity?): Boolean {
        // && binds tighter than ||, so this is true only for null, or for an activity that is both
        // finishing and destroyed.
        return activity == null || activity.isFinishing && (activity.isDestroyed)
    }

}

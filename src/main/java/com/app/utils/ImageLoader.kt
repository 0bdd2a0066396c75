/*
 * Loads images into ImageViews through Glide, and each entry point first drops the request when
 * the context is null or belongs to an activity that is finishing or destroyed. The rounded,
 * corner-selected, circular and plain variants differ only in the transformation and in the error
 * and placeholder drawables they apply. A URL containing .gif anywhere is decoded as an animation,
 * and any other URL as a single bitmap. loadAvatar and loadImage forward unchanged to the head and
 * rounded loaders.
 */
package com.app.utils

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.welvozo.dnwx.R

object ImageLoader {

    /**
     * radius is in dp and is turned into pixels by DensityUtils.dpToPx before RoundedCorners
     * rounds all four corners; a null url takes the bitmap branch and loads an empty string.
     */
    fun loadRoundedImage(context: Context?, url: String?, imageView: ImageView, radius: Int = 5) {
        val act = context ?: return
        if (isActivityDestroyed(act)) {
            return
        }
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

    /**
     * The four corner flags, all false by default, go to RoundedCornerTransform.setCorners, and
     * radius is converted from dp to pixels first.
     */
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
        val act = context
        if (isActivityDestroyed(act)) {
            return
        }
        val transform = RoundedCornerTransform(context, DensityUtils.dpToPx(radius).toFloat())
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

    fun loadHeadImage(context: Context?, url: String?, imageView: ImageView) {
        val act = context ?: return
        if (isActivityDestroyed(act)) {
            return
        }
        // The requested width is twice the view's current width, e.g. a view 80 px wide asks for
        // ?width=160; before layout the width is 0, giving ?width=0.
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

    fun loadAvatar(context: Context?, url: String?, imageView: ImageView) = loadHeadImage(context, url, imageView)

    fun loadImage(context: Context?, url: String?, imageView: ImageView, radius: Int = 5) =
        loadRoundedImage(context, url, imageView, radius)

    /**
     * Loads url as it is, without rounding or cropping.
     */
    fun load(context: Context?, url: String?, imageView: ImageView) {
        val act = context ?: return
        if (isActivityDestroyed(act)) {
            return
        }
        Glide.with(act).load(url ?: "")
            .error(R.drawable.ic_load_error)
            .placeholder(R.drawable.ic_loading)
            .into(imageView)
    }

    /**
     * Glide takes any context; only one that is or wraps an activity can be destroyed.
     */
    private fun isActivityDestroyed(context: Context): Boolean {
        var ctx: Context? = context
        // Walks down the wrapper chain until it reaches an Activity or a context that wraps
        // nothing, so a themed wrapper around an activity is still checked; an application context
        // yields false and the load goes ahead.
        while (ctx is ContextWrapper && ctx !is Activity) ctx = ctx.baseContext
        val activity = ctx as? Activity ?: return false
        // This is true for an activity that is finishing or already destroyed.
        return activity.isFinishing || activity.isDestroyed
    }

}

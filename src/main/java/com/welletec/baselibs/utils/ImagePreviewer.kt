/*
 * preview finds the activity behind the context and stops if there is no activity or no images. It
 * then clamps the index and hands every path to PictureSelector as image/jpeg media, using the
 * shared image engine. The other names call preview without download, except show, which passes
 * canDownload through.
 */
package com.welletec.baselibs.utils

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import com.app.utils.ImageEngineProvider
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.welvozo.dnwx.R

/**
 * Opens images (URLs or paths) full screen, starting at index. Needs a context that is or wraps
 * an activity; otherwise nothing opens. canDownload lets a long press save the image.
 */
object ImagePreviewer {

    fun preview(context: Context?, index: Int, images: List<String>, canDownload: Boolean = false) {
        val activity = context?.activity() ?: return
        // Needed before the clamp: with no images the range 0..-1 is empty, and coerceIn would
        // throw.
        if (images.isEmpty()) return
        // Example: an index of 5 with three images opens the last one, and -1 opens the first.
        PictureSelector.create(activity)
            .themeStyle(R.style.picture_default_style)
            .isNotPreviewDownload(!canDownload)
            .loadImageEngine(ImageEngineProvider.getEngine())
            .openExternalPreview(index.coerceIn(0, images.size - 1),
                images.map { LocalMedia.parseHttpLocalMedia(it, "image/jpeg") })
    }

    fun previewImages(context: Context?, index: Int, images: List<String>) = preview(context, index, images)
    fun showImages(context: Context?, index: Int, images: List<String>) = preview(context, index, images)
    fun show(context: Context?, index: Int, images: List<String>, canDownload: Boolean = false) =
        preview(context, index, images, canDownload)

    /**
     * Activity is checked first because an activity is itself a ContextWrapper. Other wrappers are
     * unwrapped one level per step until an activity or a plain context is reached.
     */
    private tailrec fun Context.activity(): Activity? = when (this) {
        is Activity -> this
        is ContextWrapper -> baseContext.activity()
        else -> null
    }
}

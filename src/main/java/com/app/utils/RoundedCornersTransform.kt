/*
 * Glide bitmap transformation that paints the source through a bitmap shader into a rounded
 * rectangle of the same size, so the corners are left transparent.
 */
package com.app.utils

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

class RoundedCornersTransform @JvmOverloads constructor(dp: Int = 4) : BitmapTransformation() {
    /**
     * Pixels from dp by the system density, e.g. the default 4 dp at density 3.0 gives 12 px.
     */
    private var radius: Float = Resources.getSystem().displayMetrics.density * dp

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap? {
        // outWidth and outHeight are not used, so the output keeps the source bitmap's size.
        return roundCorners(pool, toTransform)
    }

    private fun roundCorners(pool: BitmapPool, bitmap: Bitmap?): Bitmap? {
        if (bitmap == null) return null

        // ARGB_8888 has an alpha channel, which the areas outside the rounded rectangle need in
        // order to stay transparent.
        val result = pool.get(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
            ?: Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)

        val canvas = Canvas(result)
        val paint = Paint().apply {
            shader = BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
            isAntiAlias = true
        }

        val rectF = RectF(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat())
        canvas.drawRoundRect(rectF, radius, radius, paint)

        return result
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {}

}

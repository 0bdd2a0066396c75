/*
 * Renders a view into a bitmap and resolves a file or content URI to a filesystem path.
 */
package com.app.utils

import android.content.ContentResolver
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.provider.MediaStore
import android.view.View

object UriUtils {

    /**
     * Draws view into a width by height bitmap on white, e.g. a square thumbnail for sharing.
     */
    fun createViewBitmap(view: View, width: Int, height: Int): Bitmap {
        // Sizes below 1 are raised to 1 because createBitmap rejects zero or negative sizes, as a
        // view that has not been laid out yet would give.
        val bitmap = Bitmap.createBitmap(width.coerceAtLeast(1), height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // The white fill comes first, so transparent parts of the view come out white rather than
        // transparent.
        canvas.drawColor(Color.WHITE)
        // The view draws at its own laid-out size from the top left corner. It is not scaled to
        // width and height.
        view.draw(canvas)
        return bitmap
    }

    /**
     * The file path behind a picked file or media URI, or null when it cannot be told.
     */
    @Suppress("DEPRECATION")
    fun getFilePath(context: Context, uri: Uri?): String? {
        uri ?: return null
        // A URI with no scheme, or with the file scheme, already carries the path.
        if (uri.scheme == null || uri.scheme == ContentResolver.SCHEME_FILE) return uri.path
        val projection = arrayOf(MediaStore.Images.Media.DATA)
        // Otherwise the content resolver is asked for the DATA column. A null cursor, a missing
        // column or an empty result each give null, and use closes the cursor.
        return context.contentResolver.query(uri, projection, null, null, null)?.use { cursor ->
            val column = cursor.getColumnIndex(MediaStore.Images.Media.DATA)
            if (column >= 0 && cursor.moveToFirst()) cursor.getString(column) else null
        }
    }
}

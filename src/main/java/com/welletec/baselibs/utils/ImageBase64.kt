/*
 * Converts between files, bitmaps and Base64 text through the companion object. readFileToBase64
 * encodes a file's raw bytes unchanged. encodeFileToBase64 first decodes the image downsampled
 * towards 1080x1920 and re-encodes it as JPEG at quality 50. encodeBitmapToBase64 and
 * decodeBase64ToBitmap work as a pair, using JPEG quality 100 and Base64.DEFAULT, whose output
 * contains line breaks.
 */
package com.welletec.baselibs.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.text.TextUtils
import android.util.Base64
import java.io.ByteArrayOutputStream
import java.io.FileInputStream
import java.io.IOException

/**
 * ImageBase64 处理的工具类
 * @description ImageBase64 处理的工具类
 */
class ImageBase64 {
    companion object Codec {
        /**
         * Returns the companion itself, so callers can write ImageBase64.helper.x as well as
         * ImageBase64.x.
         */
        val helper: Codec
            get() = this

        /**
         * 读取文件编码成base64
         * @param path 文件路径
         * @return Base64String
         */
        fun readFileToBase64(path: String): String? {
            if (TextUtils.isEmpty(path)) {
                return null
            }
            var input: FileInputStream? = null
            var data: String? = null
            try {
                input = FileInputStream(path)
                // The buffer is sized from available() and filled by a single read call, so the
                // result holds what that read returned. A missing file or a read error leaves data
                // null.
                val buffer = ByteArray(input.available())
                input.read(buffer)
                data = Base64.encodeToString(buffer, Base64.DEFAULT)
            } catch (e: IOException) {
                e.printStackTrace()
            } finally {
                if (input != null) {
                    try {
                        input.close()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }

                }
            }

            return data
        }

        /**
         * 将图片路径转换为Bitmap，然后压缩成指定的大小
         * 1080*1920
         * @param srcFile
         * @return
         */
        private fun decodeSampledBitmap(srcFile: String): Bitmap {
            val width: Int = 1080
            val height: Int = 1920
            val opts = BitmapFactory.Options()
            // The first pass only fills outWidth and outHeight without allocating pixels, and the
            // second pass decodes with the computed sample size.
            opts.inJustDecodeBounds = true
            BitmapFactory.decodeFile(srcFile, opts)
            opts.inSampleSize = calculateInSampleSize(opts, width, height)
            opts.inJustDecodeBounds = false
            return BitmapFactory.decodeFile(srcFile, opts)
        }
        /**
         * 读取图片文件，压缩后编码成base64
         * @param src
         * @return
         */
        fun encodeFileToBase64(src: String): String {
            val bitmap = decodeSampledBitmap(src)
            val os = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, os)
            return Base64.encodeToString(os.toByteArray(), Base64.DEFAULT)
        }

        /**
         * 将bitmap编码成base64，并返回
         * @param bm
         * @return
         */
        fun encodeBitmapToBase64(bm: Bitmap): String {
            val os = ByteArrayOutputStream()
            bm.compress(Bitmap.CompressFormat.JPEG, 100, os)
            return Base64.encodeToString(os.toByteArray(), Base64.DEFAULT)
        }

        /**
         * 将base64转换为bitmap
         * @param str
         * @return
         */
        fun decodeBase64ToBitmap(str: String): Bitmap? {
            // Returns null when the text is not valid Base64, since decode throws, or when the
            // bytes are not a decodable image.
            var bmp: Bitmap? = null
            try {
                val bitmapArray = Base64.decode(str, Base64.DEFAULT)
                bmp = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.size)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return bmp
        }

        /**
         * Takes the smaller of the rounded height and width ratios, so the less oversized side
         * decides the shrink. For example, a 4000x3000 image against 1080x1920 gives widthRatio
         * round(3.70)=4 and heightRatio round(1.56)=2, so the result is 2. An image within both
         * limits keeps 1.
         */
        private fun calculateInSampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {
            val height = options.outHeight
            val width = options.outWidth
            var inSampleSize = 1

            if (height > reqHeight || width > reqWidth) {
                val heightRatio = Math.round(height.toFloat() / reqHeight.toFloat())
                val widthRatio = Math.round(width.toFloat() / reqWidth.toFloat())
                inSampleSize = if (heightRatio < widthRatio) heightRatio else widthRatio
            }
            return inSampleSize
        }
    }
}

/*
 * Shrinks a TextView's font after each draw until the text fits the view width minus horizontal
 * padding, then applies the new size in pixels. Nothing here ever makes the text larger again.
 */
package com.welvozo.dnwx.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.util.TypedValue

import androidx.appcompat.widget.AppCompatTextView

class TextAutoResize : AppCompatTextView {
    /**
     * Starts from the current size and steps down 1 px per pass. The first check uses the text's
     * bounding box; later checks use the sum of character advances.
     */
    private fun autoResize(textToDraw: String, targetWidth: Int) {
        if (targetWidth <= 0) return
        // 创建一个新的 Paint 对象，并设置 TextView 的 Paint 属性
        val textPaint = Paint()
        textPaint.set(paint)

        // 计算可用宽度
        val stringWidth = targetWidth - paddingLeft - paddingRight
        // 获取字符串的长度
        val length = textToDraw.length
        // 创建数组用于存储每个字符的宽度
        val widths = FloatArray(length)
        // 创建一个 Rect 对象，用于存储字符串的边界
        val bounds = Rect()
        // 获取字符串的边界
        textPaint.getTextBounds(textToDraw, 0, length, bounds)
        // 获取字符串的宽度
        var stringWidthValue: Int = bounds.width()
        // 初始字体大小
        var textSize = textSize

        // 如果字符串宽度大于目标宽度，则减小字体大小，直到字符串宽度小于等于目标宽度
        while (stringWidthValue > stringWidth) {
            // 减小字体大小
            textSize--
            // 设置 Paint 的字体大小
            textPaint.textSize = textSize
            // 获取字符串宽度（各字符宽度之和）
            textPaint.getTextWidths(textToDraw, widths)
            // Example: 200 px available and text measuring 230 px at size 40. Sizes 39, 38 and so
            // on are tried until the summed widths reach 200 or less.
            stringWidthValue = widths.sum().toInt()
        }
        // 设置 TextView 的字体大小
        setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
    }
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        autoResize(text.toString(), width)
    }
}

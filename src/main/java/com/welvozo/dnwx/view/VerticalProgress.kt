/*
 * Draws a vertical bar whose fill rises from the bottom in proportion to progress, optionally over
 * a rounded background with an inset inner layer. Attributes are read once at construction, and
 * colours are kept as resource ids resolved on each draw. setProgress posts its redraw, so it can
 * be called off the UI thread.
 */
package com.welvozo.dnwx.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View

import com.welvozo.dnwx.R

class VerticalProgress(context: Context, attrs: AttributeSet) : View(context, attrs) {

    private lateinit var paint: Paint
    private lateinit var rectF: RectF
    private var viewWidth = 0
    private var viewHeight = 0
    private var cornerRadius = 0
    private var showBackground: Boolean = false
    private var useGradient: Boolean = false
    private var gradientStartColor: Int = 0
    private var gradientEndColor: Int = 0
    private var backgroundColor: Int = 0
    private var progressColor: Int = 0
    private var strokeInset: Int = 0
    private var progress = 0
    private var maxProgress = 100

    init {
        initAttributes(context, attrs) // 初始化自定义属性
    }

    // 初始化自定义属性
    private fun initAttributes(context: Context, attrs: AttributeSet) {
        // Indices are positions in R.styleable.verticalProgress and must follow that array's
        // order; colour attributes are read as resource ids.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.verticalProgress)
        cornerRadius = typedArray.getInt(5, 0)
        showBackground = typedArray.getBoolean(1, false)
        useGradient = typedArray.getBoolean(4, true)
        gradientStartColor = typedArray.getResourceId(7, R.color.colorPrimary)
        progressColor = typedArray.getResourceId(6, R.color.white)
        gradientEndColor = typedArray.getResourceId(3, R.color.color_white)
        backgroundColor = typedArray.getResourceId(0, R.color.color_theme)
        // Accepts either a dimension, converted to pixels, or a plain integer; both default to 10.
        strokeInset = if (typedArray.peekValue(2)?.type == TypedValue.TYPE_DIMENSION) typedArray.getDimensionPixelSize(2, 10) else typedArray.getInt(2, 10)
        typedArray.recycle()
        rectF = RectF()
        paint = Paint()
        paint.isAntiAlias = true
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // 如果圆角值为 0，则设置默认圆角值
        if (cornerRadius == 0)
            // The value is stored back, so this half-width radius stays for later draws. A
            // measured width of 41 gives viewWidth 40 and radius 20.
            cornerRadius = viewWidth / 2

        // 如果显示背景为 true，则绘制背景
        if (showBackground) {
            rectF.set(0f, 0f, viewWidth.toFloat(), viewHeight.toFloat())
            paint.color = resources.getColor(backgroundColor)
            canvas.drawRoundRect(rectF, cornerRadius.toFloat(), cornerRadius.toFloat(), paint)
            paint.color = resources.getColor(progressColor)
            rectF.set(strokeInset.toFloat(), strokeInset.toFloat(), (viewWidth - strokeInset).toFloat(), (viewHeight - strokeInset).toFloat())
            canvas.drawRoundRect(rectF, cornerRadius.toFloat(), cornerRadius.toFloat(), paint)
        }

        // 计算进度与最大进度的整数比值
        val rawProgress = progress / maxProgress

        // 如果进度为 0，则直接返回
        if (progress == 0) return

        // 绘制进度条
        rectF.set(8f, viewHeight - progress / 100f * viewHeight + 10, (viewWidth-8f), (viewHeight-8f))

        // 如果使用渐变，则设置渐变色
        if (useGradient) {
            // rawProgress is integer division: 0 below maxProgress and 1 at it. The gradient's end
            // x is therefore 0 or the full width.
            val gradient = LinearGradient(0f, 0f, (viewWidth.toFloat() * rawProgress), viewHeight.toFloat(), resources.getColor(gradientStartColor), resources.getColor(gradientEndColor), Shader.TileMode.CLAMP)
            paint.shader = gradient
        }

        // The fill's top sits progress/100 of the height above the bottom, plus 10 px. Height 300
        // at progress 50 gives top 160 and bottom 292. Without the gradient, the fill keeps the
        // paint's last colour.
        canvas.drawRoundRect(rectF, cornerRadius.toFloat(), cornerRadius.toFloat(), paint)

        // Cleared so the next background pass is drawn in flat colour.
        paint.shader = null
    }


    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // 设置自定义 View 的宽度和高度
        viewWidth = measuredWidth - 1
        // One pixel less than the measured size; the drawing code uses these values instead of
        // width and height.
        viewHeight = measuredHeight - 1
    }

    fun setProgress(currentCount: Int) {
        // Only values above maxProgress are clamped.
        progress = if (currentCount > maxProgress) maxProgress else currentCount
        postInvalidate()
    }
}

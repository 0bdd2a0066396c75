/*
 * Draws an animated radar: a bitmap spinning at the centre, and two concentric rings, each made of
 * two opposite 90° arcs shaded by a sweep gradient. On each ring a pair of opposite dots slides
 * back and forth along the arcs. onSizeChanged fits the bitmap and radii to the width, builds the
 * arc rectangles and shader, then starts one AnimatorSet. That set drives the bitmap angle and
 * both rings' start angles through setters that invalidate. onDraw reads those values and advances
 * the dot offsets itself; detaching cancels the set and reattaching restarts it.
 */
package com.welvozo.dnwx.view

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.SweepGradient
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator

import com.welvozo.dnwx.R
import com.app.utils.DensityUtils

import kotlin.math.cos
import kotlin.math.sin

class PkMatchingView @JvmOverloads constructor(context: Context?, attrs: AttributeSet?) : View(context, attrs) {
    //旋转图大小
    private var ringSize: Float = DensityUtils.dp2px(182.0F).toFloat()
    //第一层雷达与旋转图之间间隔
    private var baseRadius = 100.0F
    //两层雷达之间间隔
    private var radiusOffset = 80.0F
    //画笔宽度
    private var strokeWidth = 12.0F
    //内圈扇形角度
    private var smallSweepAngle = 90.0F
    //外圈扇形角度
    private var largeSweepAngle = 90.0F
    // 点的圆环宽度
    private var ringWidth = 40.0F

    private var dotColor = Color.parseColor("#47CBDE")
    // 渐变效果色值
    private val gradientColors = intArrayOf(
        Color.parseColor("#4c92f0fe"), // 30%透明度的#92f0fe
        Color.parseColor("#9925e2fd"), // 60%透明度的#25e2fd
        Color.parseColor("#1992f0fe"), // 10%透明度的#92f0fe
        Color.parseColor("#9925e2fd"), // 60%透明度的#25e2fd
        Color.parseColor("#1992f0fe"), // 10%透明度的#92f0fe
        Color.parseColor("#9925e2fd"), // 60%透明度的#25e2fd
        Color.parseColor("#4c92f0fe") // 30%透明度的#92f0fe
    )

    /**
     * With a round cap, drawPoint paints a disc whose diameter is the current stroke width, which
     * is how the dots get their size.
     */
    private val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
    }

    private val innerRectF: RectF = RectF()
    private val outerRectF: RectF = RectF()

    private var sweepShader: Shader? = null

    private var animatorSet: AnimatorSet? = null

    /**
     * ObjectAnimator finds these setters by the property names given in onSizeChanged, so renaming
     * a property stops its animation; each write triggers a redraw.
     */
    @SuppressLint("AnimatorKeep")
    var rotationAngle: Float = 0f
        set(value) {
            field = value
            invalidate()
        }
    // 初始扫描角度
    @SuppressLint("AnimatorKeep")
    var smallStartAngle: Float = 225f
        set(value) {
            field = value
            invalidate()
        }

    // 初始扫描角度
    @SuppressLint("AnimatorKeep")
    var largeStartAngle: Float = 225f
        set(value) {
            field = value
            invalidate()
        }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        //绘制背景图
        val paint = paint
        // The x and y arguments place the bitmap's top-left so that a bitmap ringSize wide ends up
        // centred in the view.
        drawRotatedBitmap(canvas, paint, loadScaledBitmap(ringSize.toFloat()), rotationAngle, (width - ringSize) / 2, (height - ringSize) / 2)
        //内环雷达
        paint.shader = sweepShader
        paint.strokeWidth = strokeWidth.toFloat()

        // 绘制内环
        canvas.drawArc(innerRectF, smallStartAngle, smallSweepAngle, false, paint)
        // The second arc starts 90° after the first one ends, which is 180° after its start. With
        // start 225 the arcs cover 225–315 and 45–135.
        canvas.drawArc(innerRectF, smallStartAngle + 90f + smallSweepAngle, smallSweepAngle, false, paint)

        // 绘制外环
        canvas.drawArc(outerRectF, largeStartAngle, largeSweepAngle, false, paint)
        canvas.drawArc(outerRectF, largeStartAngle + 90f + largeSweepAngle, largeSweepAngle, false, paint)

        paint.strokeWidth = ringWidth.toFloat()
        paint.shader = null
        paint.color = dotColor
        // 绘制内环上动态的点
        smallDotAngle = smallStartAngle + smallAngleOffset

        // 如果超过终止角度，则方向反转
        if (smallDotAngle >= smallStartAngle + smallSweepAngle) {
            smallForward = false
        } else if (smallDotAngle <= smallStartAngle) {
            smallForward = true
        }

        // 根据方向增减角度
        if (smallForward) {
            // The offset moves once per onDraw, so dot speed follows the frame rate. At 0.3° a
            // frame the dot needs about 300 frames to cross the 90° arc before it turns.
            smallAngleOffset += smallAngleStep
        } else {
            smallAngleOffset -= smallAngleStep
        }

        val offsetRatio = 5
        paint.strokeWidth = (ringWidth - offsetRatio).toFloat()
        val radianAngle = Math.toRadians(smallDotAngle.toDouble())

        val x = width / 2f + cos(radianAngle) * innerRadius
        val y = height / 2f + sin(radianAngle) * innerRadius
        // 绘制内环上动态的点
        canvas.drawPoint(x.toFloat(), y.toFloat(), paint)
        // 绘制内环另一侧的点
        paint.strokeWidth = ringWidth.toFloat()
        // Adding 180° puts this dot on the second arc, mirroring the first dot through the centre.
        val oppositeX = width / 2f + cos(Math.toRadians((smallStartAngle + 180f + smallAngleOffset).toDouble())) * innerRadius

        val oppositeY = height / 2f + sin(Math.toRadians((smallStartAngle + 180f + smallAngleOffset).toDouble())) * innerRadius
        canvas.drawPoint(oppositeX.toFloat(), oppositeY.toFloat(), paint)

        // 绘制外环上动态的点
        largeDotAngle = largeStartAngle + largeAngleOffset

        // 如果超过终止角度，则方向反转
        if (largeDotAngle >= largeStartAngle + largeSweepAngle) {
            largeForward = false
        } else if (largeDotAngle <= largeStartAngle) {
            largeForward = true
        }

        // 根据方向增减角度
        if (largeForward) {
            largeAngleOffset += largeAngleStep
        } else {
            largeAngleOffset -= largeAngleStep
        }

        paint.strokeWidth = (ringWidth - offsetRatio).toFloat()
        // Same bounce as the inner dot, with a 0.25° step, placed on the outer radius.
        val largeX = width / 2f + cos(Math.toRadians(largeStartAngle + largeAngleOffset.toDouble())) * outerRadius
        val largeY = height / 2f + sin(Math.toRadians(largeStartAngle + largeAngleOffset.toDouble())) * outerRadius
        // 绘制外环上动态的点
        canvas.drawPoint(largeX.toFloat(), largeY.toFloat(), paint)
        // 绘制外环另一侧的点
        paint.strokeWidth = ringWidth.toFloat()
        val largeOppositeX = width / 2f + cos(Math.toRadians(largeStartAngle + 180f + largeAngleOffset.toDouble())) * outerRadius
        val largeOppositeY = height / 2f + sin(Math.toRadians(largeStartAngle + 180f + largeAngleOffset.toDouble())) * outerRadius
        canvas.drawPoint(largeOppositeX.toFloat(), largeOppositeY.toFloat(), paint)
    }

    /**
     * 内圈半径大小
     */
    private var innerRadius = 0f

    /**
     * 外圈半径大小
     */
    private var outerRadius = 0f

    // 内环动态点的动画角度偏移
    private var smallAngleOffset = 0.0
    private var smallDotAngle = 0.0
    private var smallAngleStep = 0.3
    private var smallForward = true

    // 外环动态点的动画角度偏移
    private var largeAngleOffset = 0.0
    private var largeDotAngle = 0.0
    private var largeAngleStep = 0.25
    private var largeForward = true

    /**
     * Preferred edge: the bitmap, plus both radial gaps and the arc stroke on each side, plus half
     * the dot width. With the defaults this is ringSize + 404 px.
     */
    private var measuredSize = (ringSize + (baseRadius + radiusOffset + strokeWidth) * 2 + ringWidth / 2).toInt()

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val resolvedWidth = resolveSize(measuredSize, widthMeasureSpec)
        val resolvedHeight = resolveSize(measuredSize, heightMeasureSpec)
        // Uses the smaller resolved side for both dimensions, keeping the view square so the
        // circles fit.
        setMeasuredDimension(Math.min(resolvedWidth, resolvedHeight), Math.min(resolvedWidth, resolvedHeight))
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        var mRadius: Float
        // When the view is narrower than preferred, the bitmap shrinks so the outer dot still
        // fits. Width 800 gives ringSize (380 − 180) × 2 = 400, inner radius 300 and outer radius
        // 380, and the 40 px dot on the outer ring reaches exactly the edge.
        if (measuredSize > width) {
            mRadius = ((width - ringWidth) / 2f - baseRadius - radiusOffset) * 2
            ringSize = mRadius
        }

        mRadius = ringSize / 2 + baseRadius
        innerRadius = mRadius
        outerRadius = innerRadius + radiusOffset

        innerRectF.set(width / 2f - innerRadius, height / 2f - innerRadius, width / 2f + innerRadius, height / 2f + innerRadius)
        outerRectF.set(width / 2f - outerRadius, height / 2f - outerRadius, width / 2f + outerRadius, height / 2f + outerRadius)


        // With no positions passed, the colours are spread evenly around the centre.
        sweepShader = SweepGradient(width / 2f, height / 2f, gradientColors, null)
        // 启动旋转和扇形起始角度的动画
        val rotateAnimator = ObjectAnimator.ofFloat(this, "rotationAngle", 0f, 360f).apply {
            repeatMode = ObjectAnimator.RESTART // 重新开始模式
            repeatCount = ObjectAnimator.INFINITE  // 无限循环
        }
        val smallStartAngle = ObjectAnimator.ofFloat(this, "smallStartAngle", 360f, 0f).apply {
            repeatMode = ObjectAnimator.RESTART // 重新开始模式
            repeatCount = ObjectAnimator.INFINITE  // 无限循环
        }
        val largeStartAngle = ObjectAnimator.ofFloat(this, "largeStartAngle",80f, 440f).apply {
            repeatMode = ObjectAnimator.RESTART // 重新开始模式
            repeatCount = ObjectAnimator.INFINITE  // 无限循环
        }
        // Size can change more than once, so the previous set is cancelled before a new one
        // replaces it.
        animatorSet?.cancel()
        val set = AnimatorSet()
        set.playTogether(rotateAnimator, smallStartAngle, largeStartAngle)
        set.duration = 4000
        set.interpolator = LinearInterpolator()
        set.start()
        animatorSet = set
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Restarts the set cancelled on detach; before the first size change there is no set, so
        // nothing runs.
        animatorSet?.let { if (!it.isStarted) it.start() }
    }

    override fun onDetachedFromWindow() {
        animatorSet?.cancel()
        super.onDetachedFromWindow()
    }

    private fun drawRotatedBitmap(canvas: Canvas, paint: Paint, bitmap: Bitmap, angle: Float, x: Float, y: Float) {
        // Rotates about the bitmap's own centre, with its unrotated top-left at (x, y).
        val matrix = Matrix()
        val bitmapWidth = bitmap.width / 2f
        val bitmapHeight = bitmap.height / 2f

        // 将图片中心平移到原点
        matrix.postTranslate(-bitmapWidth, -bitmapHeight)

        // 进行旋转
        matrix.postRotate(angle)

        // 将图片平移回正常位置，并设置位置到 (x, y) 点
        matrix.postTranslate(x + bitmapWidth, y + bitmapHeight)

        // 绘制旋转后的 Bitmap
        canvas.drawBitmap(bitmap, matrix, paint)
    }

    // 方法用于加载并设置 Bitmap 的缩放比例
    private fun loadScaledBitmap(density: Float): Bitmap {
        val options = BitmapFactory.Options()
        // 先获取图片的原始尺寸
        options.inJustDecodeBounds = true
        BitmapFactory.decodeResource(resources, R.drawable.ic_pk_matching, options)
        // 然后设置缩放比例
        options.inJustDecodeBounds = false
        // Decoding scales by inTargetDensity / inDensity. Using the bounds width as inDensity and
        // the wanted size as the target yields a bitmap about that wide; this runs on every
        // onDraw.
        options.inDensity = options.outWidth
        options.inTargetDensity = density.toInt()
        // 加载 Bitmap
        return BitmapFactory.decodeResource(resources, R.drawable.ic_pk_matching, options)
    }
}

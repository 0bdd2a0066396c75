/*
 * Shows an image with rounded corners by painting over its corners after the image is drawn. The
 * constructor that takes attributes reads one shared radius, four per-corner radii and a fill
 * colour from styled attributes. onDraw builds an eight-entry radii array from them and fills
 * everything outside a rounded rectangle of the view's bounds with that colour. That colour should
 * therefore match what lies behind the view. Only that constructor reads attributes; the other two
 * leave every radius at zero and the colour at 0.
 */
package com.welvozo.dnwx.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.welvozo.dnwx.R

/**
 * 圆角图片控件
 */
class CornersImageView : AppCompatImageView {

    // 定义8个corner的radius分别是四个顶点的x,y半径，radii[0],radii[1]是左上角的x,y,其他类似
    private val radii = FloatArray(8)

    // 圆角半径
    private var radius = 0f
    private var topLeftRadius = 0f
    private var topRightRadius = 0f
    private var bottomLeftRadius = 0f
    private var bottomRightRadius = 0f

    private var color: Int = 0

    private var paint = Paint()
    private var path = Path()

    private var cachedViews: HashMap<Int, View?>? = null

    constructor(context: Context) : super(context) {
        paint.isAntiAlias = true
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        paint.isAntiAlias = true

        val ta = context.obtainStyledAttributes(attrs, R.styleable.CornersImageView)

        color = ta.getColor(3, Color.BLACK)

        // A nonzero shared radius overrides all four corner values in onDraw.
        radius = ta.getDimensionPixelSize(0, dpToPx(0)).toFloat()
        topLeftRadius = ta.getDimensionPixelSize(4, dpToPx(0)).toFloat()
        topRightRadius = ta.getDimensionPixelSize(5, dpToPx(0)).toFloat()
        bottomLeftRadius = ta.getDimensionPixelSize(1, dpToPx(0)).toFloat()
        bottomRightRadius = ta.getDimensionPixelSize(2, dpToPx(0)).toFloat()

        ta.recycle()
    }

    constructor(
            context: Context,
            attrs: AttributeSet,
            defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        paint.isAntiAlias = true
    }

    /**
     * Convert Dp to Pixel
     */
    private fun dpToPx(dp: Int): Int {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), resources.displayMetrics).toInt()
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas?) {
        // The image is drawn first, so the corner mask is painted on top of it.
        super.onDraw(canvas)

        // For example, radius 0 with topLeftRadius 20 and the other corners 0 gives radii of
        // 20,20,0,0,0,0,0,0, which rounds only the top-left corner.
        for (i in 0..7) {
            if (radius != 0f) {
                radii[i] = radius.toFloat()

            } else {
                when (i) {
                    0, 1 -> // 左上角
                        radii[i] = topLeftRadius.toFloat()
                    2, 3 -> // 右上角
                        radii[i] = topRightRadius.toFloat()
                    4, 5 -> // 右下角
                        radii[i] = bottomRightRadius.toFloat()
                    6, 7 -> // 左下角
                        radii[i] = bottomLeftRadius.toFloat()
                }
            }

            canvas?.save()
            paint.color = color
            path.reset()
            // An inverse fill paints the area outside the rounded rectangle, so it covers only the
            // image's corners and leaves the inside untouched.
            path.fillType = Path.FillType.INVERSE_EVEN_ODD
            path.addRoundRect(
                    RectF(
                            0f,
                            0f,
                            width.toFloat(),
                            height.toFloat()
                    ), radii, Path.Direction.CCW
            )
            if (canvas != null) {
                canvas.drawPath(path, paint);
            }
            canvas?.restore()
        }
    }

    fun findCachedViewById(id: Int): View? {
        if (cachedViews == null) {
            cachedViews = HashMap()
        }
        var view: View? = cachedViews!![id]
        if (view == null) {
            view = findViewById(id)
            cachedViews!![id] = view
        }
        return view
    }

    fun clearCachedViews() {
        cachedViews?.clear()
    }

}

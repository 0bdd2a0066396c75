/*
 * Reads star count, size, spacing and the two star drawables from the BaseRatingBar attributes,
 * defaulting to five stars, 16 dp and 4 dp. onMeasure sizes the row from these values. onDraw
 * paints every star empty, then clips the filled drawable to the share of the rating that falls on
 * that star. onTouchEvent turns a touch position into a whole star count, stores it through
 * setStar and tells the listener.
 */
package com.welletec.baselibs.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import com.welvozo.dnwx.R
import kotlin.math.ceil

/**
 * A row of starCount stars with a rating that may be fractional, e.g. 2.5 fills two and a half.
 * While clickable (the default), a tap sets a whole-star rating and tells the listener.
 */
class RatingBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    interface OnRatingChangeListener {
        fun onRatingChange(ratingCount: Float)
    }

    private val starCount: Int
    private val starSize: Int
    private val starPadding: Int
    private val fill: Drawable
    private val empty: Drawable
    private var rating = 0f
    private var listener: OnRatingChangeListener? = null

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.BaseRatingBar)
        val density = resources.displayMetrics.density
        starCount = a.getInt(R.styleable.BaseRatingBar_starCount, 5)
        starSize = a.getDimensionPixelSize(R.styleable.BaseRatingBar_starSize, (16 * density).toInt())
        starPadding = a.getDimensionPixelSize(R.styleable.BaseRatingBar_starPadding, (4 * density).toInt())
        fill = a.getDrawable(R.styleable.BaseRatingBar_starFill)
            ?: ContextCompat.getDrawable(context, R.drawable.base_star_fill)!!
        empty = a.getDrawable(R.styleable.BaseRatingBar_starEmpty)
            ?: ContextCompat.getDrawable(context, R.drawable.base_star_empty)!!
        a.recycle()
        // Clickable is read from the android namespace attribute in the layout. It defaults to
        // true when that attribute or the attrs themselves are absent.
        isClickable = attrs?.getAttributeBooleanValue(ANDROID_NS, "clickable", true) ?: true
    }

    fun setStar(count: Float) {
        // Out-of-range values are clamped: 7 with five stars draws 5. This path never calls the
        // listener.
        rating = count.coerceIn(0f, starCount.toFloat())
        invalidate()
    }

    fun setOnRatingChangeListener(listener: OnRatingChangeListener?) {
        this.listener = listener
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // With five 48 px stars and 12 px gaps, the content is 5*48 + 4*12 = 288 px plus
        // horizontal padding. resolveSize lets the parent's spec cap or override that width.
        val width = starCount * starSize + (starCount - 1) * starPadding + paddingLeft + paddingRight
        setMeasuredDimension(
            resolveSize(width, widthMeasureSpec),
            resolveSize(starSize + paddingTop + paddingBottom, heightMeasureSpec)
        )
    }

    override fun onDraw(canvas: Canvas) {
        for (i in 0 until starCount) {
            val left = paddingLeft + i * (starSize + starPadding)
            empty.setBounds(left, paddingTop, left + starSize, paddingTop + starSize)
            empty.draw(canvas)
            // Each star takes the part of the rating above its index. A rating of 2.5 gives 1, 1
            // and 0.5, so the third star's fill is clipped to half its width.
            val part = (rating - i).coerceIn(0f, 1f)
            if (part > 0f) {
                // save and restore keep this clip from affecting the stars drawn after it.
                canvas.save()
                canvas.clipRect(left, paddingTop, left + (starSize * part).toInt(), paddingTop + starSize)
                fill.setBounds(left, paddingTop, left + starSize, paddingTop + starSize)
                fill.draw(canvas)
                canvas.restore()
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isClickable) return false
        // Handling MOVE as well as DOWN lets a drag sweep the rating across the row.
        if (event.action == MotionEvent.ACTION_DOWN || event.action == MotionEvent.ACTION_MOVE) {
            // Stars are counted in steps of star plus gap from the left padding. With 48 px stars
            // and 12 px gaps, x = 70 gives ceil(70 / 60) = 2. A touch at or left of the padding
            // edge still yields 1.
            val star = ceil((event.x - paddingLeft) / (starSize + starPadding)).coerceIn(1f, starCount.toFloat())
            // Moves that stay within the same star report nothing.
            if (star != rating) {
                setStar(star)
                listener?.onRatingChange(star)
            }
        }
        // Returning true keeps the gesture's later events coming to this view.
        return true
    }

    private companion object {
        const val ANDROID_NS = "http://schemas.android.com/apk/res/android"
    }
}

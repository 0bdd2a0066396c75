/*
 * Resizes itself vertically as the user drags an image that it adds to itself at construction.
 * Every constructor adds the same full-width image, stretched to fit. On press, the image's touch
 * listener records the pointer position and the parent's height. On each move, it changes this
 * view's layout height by the opposite of the vertical pointer movement and reapplies the layout
 * params.
 */
package com.welvozo.dnwx.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import com.welvozo.dnwx.R

class DragHeightView : LinearLayout {

    private var imageView: AppCompatImageView? = null
    private var parentHeight: Int = 0
    private var parentWidth: Int = 0
    private var lastTouchX: Int = 0
    private var lastTouchY: Int = 0

    private var cachedViews: HashMap<Int, View?>? = null

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context)
    }

    constructor(context: Context) : super(context) {
        initView(context)
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initView(context: Context) {
        imageView = AppCompatImageView(context)
        addView(imageView)

        val paramsImage = LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT)
        imageView?.layoutParams = paramsImage
        imageView?.setImageDrawable(context.getDrawable(R.drawable.ic_practice_top))
        imageView?.scaleType = ImageView.ScaleType.FIT_XY

        // Dragging the top image resizes this view, clamped between 300px and the parent's height
        imageView?.setOnTouchListener(object : OnTouchListener{
            override fun onTouch(v: View?, event: MotionEvent): Boolean {
                // Screen coordinates are used because the view resizes while the finger moves,
                // which would shift positions measured inside the view.
                val x: Int = event.rawX.toInt()
                val y: Int = event.rawY.toInt()
                when (event.action and MotionEvent.ACTION_MASK) {
                    MotionEvent.ACTION_DOWN -> {
                        isPressed = true

                        // Stops the parent from taking over the gesture, for example to scroll,
                        // while dragging.
                        parent.requestDisallowInterceptTouchEvent(true)

                        lastTouchX = x
                        lastTouchY = y

                        val parent = parent
                        if (parent != null) {
                            // This is read once per press and reused as the upper bound for every
                            // move of that drag.
                            parentHeight = (parent as ViewGroup).height
                            parentWidth = parent.width
                        }
                    }
                    MotionEvent.ACTION_MOVE -> {
                        // Moving up gives a negative dy, so the height grows: a height of 500 and
                        // a 40px upward move give 540, as long as that lies between 300 and the
                        // parent's height.
                        val dy = y - lastTouchY

                        val layoutParams: ViewGroup.LayoutParams = layoutParams
                        // A height of MATCH_PARENT or WRAP_CONTENT is negative, so the first move
                        // usually snaps it to 300.
                        if (layoutParams.height - dy <= 300) {
                            layoutParams.height = 300
                        } else if (layoutParams.height - dy >= parentHeight) {
                            layoutParams.height = parentHeight
                        } else {
                            layoutParams.height -= dy
                        }

                        setLayoutParams(layoutParams)

                        // Updating the last position makes each move apply only the change since
                        // the previous event.
                        lastTouchX = x
                        lastTouchY = y
                    }
                    MotionEvent.ACTION_UP -> {
                        isPressed = false
                    }
                }
                // Every event is consumed, so the image keeps receiving the move and up events.
                return true
            }
        })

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

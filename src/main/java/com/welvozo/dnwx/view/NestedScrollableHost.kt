/*
 * Lets one scrolling child sit inside a ViewPager2 by deciding, while touch events pass through
 * interception, whether ancestors may take the gesture. ACTION_DOWN records the start point and
 * blocks interception. Each ACTION_MOVE compares the travel since that point against the touch
 * slop. It then hands cross-axis drags to ancestors and keeps along-axis drags only while the
 * child can still scroll that way. Events are never consumed here.
 */
package com.welvozo.dnwx.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout

import androidx.viewpager2.widget.ViewPager2

import kotlin.math.absoluteValue
import kotlin.math.sign

class NestedScrollableHost(context: Context, attrs: AttributeSet?) :
    FrameLayout(context, attrs) {

    private var touchSlop: Int = 0
    private var lastTouchX: Float = 0f
    private var lastTouchY: Float = 0f

    init {
        val configuration = ViewConfiguration.get(context)
        touchSlop = configuration.scaledTouchSlop
    }

    // 判断子视图是否可以滚动
    private fun canChildScroll(orientation: Int, delta: Float): Boolean {
        // The child scrolls opposite to the finger. A leftward drag with delta -30 has sign -1, so
        // direction 1 asks whether the child can still reveal content to the right. Orientation
        // values 0 and 1 are ViewPager2's horizontal and vertical constants.
        val direction = -delta.sign.toInt()
        return when (orientation) {
            0 -> getChild()?.canScrollHorizontally(direction) ?: false
            1 -> getChild()?.canScrollVertically(direction) ?: false
            else -> false
        }
    }

    // 获取第一个子视图
    private fun getChild(): View? {
        if (childCount > 0) {
            return getChildAt(0)
        }
        return null
    }

    // 获取父级ViewPager2控件
    private val parentViewPager: ViewPager2?
        get() {
            // Climbs from the direct parent until it finds a ViewPager2 or reaches a parent that
            // is not a View, giving null when no pager encloses this host.
            var view: View? = parent as View
            while (view != null && view !is ViewPager2) {
                view = view.parent as? View
            }
            return view as? ViewPager2
        }

    // 处理触摸事件
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        handleTouchEvent(ev)
        return super.onInterceptTouchEvent(ev)
    }

    private fun handleTouchEvent(event: MotionEvent) {
        val parentViewPager = parentViewPager ?: return
        val orientation = parentViewPager.orientation

        // 子视图在两个方向上都无法滚动时不处理
        if (!canChildScroll(orientation, -1f) && !canChildScroll(orientation, 1f)) return

        if (event.action == MotionEvent.ACTION_DOWN) {
            lastTouchX = event.x
            lastTouchY = event.y
            parent.requestDisallowInterceptTouchEvent(true)
        } else if (event.action == MotionEvent.ACTION_MOVE) {
            // lastTouchX and lastTouchY change only on ACTION_DOWN, so dx and dy are the total
            // travel of the gesture, not the step since the previous event.
            val dx = event.x - lastTouchX
            val dy = event.y - lastTouchY
            val isVpHorizontal = orientation == ViewPager2.ORIENTATION_HORIZONTAL

            // Halving travel on the pager's axis favours the cross axis. In a horizontal pager, dx
            // 40 and dy 30 score 20 against 30, so the move counts as vertical.
            val scaledDx = dx.absoluteValue * if (isVpHorizontal) .5f else 1f
            val scaledDy = dy.absoluteValue * if (isVpHorizontal) 1f else .5f

            if (scaledDx > touchSlop || scaledDy > touchSlop) {
                // 滑动方向与ViewPager方向垂直，允许父级拦截
                if (isVpHorizontal == (scaledDy > scaledDx)) {
                    parent.requestDisallowInterceptTouchEvent(false)
                } else {
                    // 判断子视图是否可以滚动
                    val scaledDelta = if (isVpHorizontal) dx else dy
                    if (canChildScroll(orientation, scaledDelta)) {
                        // 子视图可滚动，请求父级ViewPager禁止拦截触摸事件
                        parent.requestDisallowInterceptTouchEvent(true)
                    } else {
                        // 子视图不可滚动，允许父级ViewPager拦截触摸事件
                        parent.requestDisallowInterceptTouchEvent(false)
                    }
                }
            }
        }
    }
}

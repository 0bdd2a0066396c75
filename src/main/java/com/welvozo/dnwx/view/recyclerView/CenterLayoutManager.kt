/*
 * Makes smooth scrolls in a LinearLayoutManager end with the target item centred in the
 * RecyclerView, instead of just bringing it into view. smoothScrollToPosition gives a
 * CenterSmoothScroller the target position. That scroller's calculateDtToFit returns the distance
 * between the box centre and the view centre. Its calculateSpeedPerPixel sets the pace from screen
 * density.
 */
package com.welvozo.dnwx.view.recyclerView

import android.content.Context
import android.util.AttributeSet
import android.util.DisplayMetrics
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

/**
 * @Description: 列表居中滚动LayoutManager
 */
class CenterLayoutManager : LinearLayoutManager {
    constructor(context: Context?) : super(context)
    constructor(context: Context?, orientation: Int, reverseLayout: Boolean) : super(
        context,
        orientation,
        reverseLayout
    )

    constructor(context: Context?, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(
        context, attrs, defStyleAttr, defStyleRes
    )

    override fun smoothScrollToPosition(
        recyclerView: RecyclerView?,
        state: RecyclerView.State?,
        position: Int
    ) {
        // The superclass call already starts a plain smooth scroll. startSmoothScroll below then
        // runs the centring scroller in its place.
        super.smoothScrollToPosition(recyclerView, state, position)
        val centerSmoothScroller =
            CenterSmoothScroller(recyclerView?.context)
        centerSmoothScroller.targetPosition = position
        startSmoothScroll(centerSmoothScroller)
    }


    //计算的是目标view的中心需要移动的距离
    private class CenterSmoothScroller(context: Context?) : LinearSmoothScroller(context) {
        //计算出view（view处于未居中状态）和边框（recyclerView）的中心点的距离，和移动方向
        override fun calculateDtToFit(
            viewStart: Int,
            viewEnd: Int,
            boxStart: Int,
            boxEnd: Int,
            snapPreference: Int
        ): Int {
            // Box centre minus view centre, ignoring snapPreference. For a box of 0..1000 and a
            // view of 100..300 this is 500 - 200 = 300, so the view's centre moves to 500.
            return boxStart + (boxEnd - boxStart) / 2 - (viewStart + (viewEnd - viewStart) / 2)
        }

        //计算滚动速度
        override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics?): Float {
            // Milliseconds per pixel. At 400 dpi this is 0.5 ms, so denser screens scroll more
            // pixels per millisecond.
            return  200 / displayMetrics?.densityDpi!!.toFloat()
        }

    }
}

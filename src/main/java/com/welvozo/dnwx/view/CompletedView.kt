/*
 * Draws a semicircular gauge: a fixed track arc across the top half of an oval, overlaid by a
 * rounded-cap arc whose length follows progress out of 100. Setting progress schedules a redraw.
 * onDraw recomputes both bounding rectangles from the current size on every pass, so no size
 * callback is needed. The view-lookup cache has no part in drawing.
 */
package com.welvozo.dnwx.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

class CompletedView(context: Context, attributeSet: AttributeSet) : View(context, attributeSet) {

    private var progressPaint: Paint? = null
    private var trackPaint: Paint? = null

    private var viewWidth = 0
    private var viewHeight = 0

    /**
     * Uses postInvalidate, so the value can be assigned off the UI thread.
     */
    var progress: Float = 0f
        set(value) {
            field = value
            postInvalidate()
        }

    private var trackRect: RectF? = null
    private var progressRect: RectF? = null

    private var cachedViews: HashMap<Int, View?>? = null

    private val strokeWidth = 12f
    private val maxProgress = 100

    init {
        initPaints()
    }

    private fun initPaints() {
        trackPaint = Paint()
        trackPaint?.isAntiAlias = true
        trackPaint?.color = Color.parseColor("#4cc1aa")
        trackPaint?.style = Paint.Style.STROKE
        trackPaint?.isAntiAlias = true
        trackPaint?.strokeWidth = strokeWidth

        progressPaint = Paint()
        progressPaint?.isAntiAlias = true
        progressPaint?.color = Color.parseColor("#00bf5c")
        progressPaint?.style = Paint.Style.STROKE
        progressPaint?.isAntiAlias = true
        progressPaint?.strokeWidth = strokeWidth
        progressPaint?.strokeCap = Paint.Cap.ROUND

        trackRect = RectF()
        progressRect = RectF()
    }

    override fun onDraw(canvas: Canvas) {
        viewWidth = width
        // The oval is twice the view's height, so its centre sits on the bottom edge and only its
        // upper half shows.
        viewHeight = height * 2

        trackRect?.left = 10f
        trackRect?.top = 10f
        trackRect?.right = (viewWidth - 10).toFloat()
        trackRect?.bottom = viewHeight.toFloat()
        canvas.drawArc(trackRect!!, 180f, 180f, false, trackPaint!!)


        if (progress > 0) {
            progressRect?.left = 10f
            progressRect?.top = 10f
            progressRect?.right = (viewWidth - 10).toFloat()
            progressRect?.bottom = viewHeight.toFloat()

            // The sweep runs clockwise from the left end over the top; progress 50 gives 90
            // degrees, ending at the top centre.
            val sweep = (progress / maxProgress) * 180
            canvas.drawArc(progressRect!!, 180f, sweep, false, progressPaint!!)
        }
    }

    fun findCachedViewById(id: Int): View? {
        if (cachedViews == null) {
            cachedViews = HashMap()
        }
        // A null lookup is not remembered, so an id that is not found is searched again on each
        // call.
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

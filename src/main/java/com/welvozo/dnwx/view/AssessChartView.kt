package com.welvozo.dnwx.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View

/**
 * Line chart of the assessment report: x labels along the bottom, y ticks up the left, and one
 * point per x label whose value is found in the map under that label. The y axis runs from the
 * first to the last tick.
 */
class AssessChartView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private var xValues: List<String> = emptyList()
    private var yValues: List<Int> = emptyList()
    private var values: Map<String, Float> = emptyMap()
    private val axisPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#EEEEEE")
        strokeWidth = 2f
    }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#999999")
        textSize = 28f
    }
    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#2F7CF6")
        strokeWidth = 5f
        style = Paint.Style.STROKE
    }
    private val dotPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#2F7CF6") }

    fun setxValue(xValue: List<String>) {
        xValues = ArrayList(xValue)
        invalidate()
    }

    fun setyValue(yValue: List<Int>) {
        yValues = ArrayList(yValue)
        invalidate()
    }

    fun setValue(value: Map<String, Float>) {
        values = HashMap(value)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (xValues.isEmpty() || yValues.size < 2) return
        val left = 80f
        val bottom = height - 50f
        val top = 30f
        val minY = yValues.first().toFloat()
        val rangeY = (yValues.last() - yValues.first()).toFloat().takeIf { it > 0 } ?: 1f
        fun yOf(v: Float) = bottom - (v - minY) / rangeY * (bottom - top)
        yValues.forEach {
            val y = yOf(it.toFloat())
            canvas.drawLine(left, y, width.toFloat(), y, axisPaint)
            canvas.drawText(it.toString(), 8f, y + 10f, textPaint)
        }
        val step = (width - left) / xValues.size
        val path = Path()
        var started = false
        xValues.forEachIndexed { i, label ->
            val x = left + step * i + step / 2
            canvas.drawText(label, x - textPaint.measureText(label) / 2, height - 10f, textPaint)
            val v = values[label] ?: return@forEachIndexed
            val y = yOf(v)
            if (started) path.lineTo(x, y) else path.moveTo(x, y)
            started = true
            canvas.drawCircle(x, y, 8f, dotPaint)
        }
        canvas.drawPath(path, linePaint)
    }
}

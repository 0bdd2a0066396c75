/*
 * Draws two line series over a horizontal grid, one point per column, with weekday labels along
 * the bottom and hour labels up the side. setNewValues and setOldValues take seconds, store hours
 * and both raise one shared maxValue that is never reset, so whichever runs later sets the final
 * side labels. onLayout records the size and chart origin only when the bounds change. Each onDraw
 * runs drawGrid first, because it recomputes columnWidth and yStep that the line drawing reads,
 * then the old series, the new series, and the hour labels on top.
 */
package com.welvozo.dnwx.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import java.math.BigDecimal
import kotlin.math.roundToInt

class BrokenLineView(context: Context, attrs: AttributeSet) : View(context, attrs) {
    //X轴文本标签
    private var xLabels: List<String> = listOf("周一", "周二", "周三", "周四", "周五", "周六", "周日")
    /**
     * Both setters replace this with five labels from 0h to maxValue in quarter steps; yLabelCount
     * is read once at construction, so the count must stay five.
     */
    private var yLabels: Array<String> = arrayOf("0", "6h", "12h", "18h", "24h")
    private var newValues = ArrayList<Float>()
    private var oldValues = ArrayList<Float>()
    /**
     * Only a starting value: drawGrid overwrites it, while baseOffset is computed once from this
     * 130 and stays 43.
     */
    private var columnWidth = 130   //每一列X宽度
    private var viewWidth = 0   //view的宽
    private var viewHeight = 0  //view的高
    private val leftGap = dpToPx(60)       //左边的边距
    private val rightGap = dpToPx(15)        //右边的边距
    private val topGap = dpToPx(25)            //top的边距
    /**
     * Raw pixels, unlike the other gaps, which are converted from dp.
     */
    private val bottomGap = 80    //bottom的边距
    private var paddingLeft = 0      //算出图表的左边边距x轴的第一个坐标
    private var startX = 0          //绘制的起点坐标x
    private var startY = 0          //绘制的起点坐标y
    private var yStep = 0           //刻度线y轴坐标间隔
    private val labelTextSize = spToPx(10)
    private var gridPaint: Paint? = null
    private var whitePaint: Paint? = null
    private var oldLinePaint: Paint? = null
    private var newLinePaint: Paint? = null
    /**
     * Stays 0 within this class, so the progress * rate shifts add nothing.
     */
    private var progress = 0f
    private val yLabelCount = yLabels.size
    private var maxValue = 0f
    private val baseOffset = columnWidth / 3           // 设置基准线
    private var pointPaint: Paint? = null
    private val outerRadius = 7                  //大小圆半径
    private val innerRadius = 5
    private var textPaint: Paint? = null

    init {
        newLinePaint = Paint(Paint.ANTI_ALIAS_FLAG)
        newLinePaint!!.color = Color.parseColor("#F85B37")
        newLinePaint!!.strokeWidth = 5f
        newLinePaint!!.style = Paint.Style.STROKE
        whitePaint = Paint(Paint.ANTI_ALIAS_FLAG)
        whitePaint!!.color = Color.WHITE
        whitePaint!!.style = Paint.Style.STROKE
        oldLinePaint = Paint(Paint.ANTI_ALIAS_FLAG)
        oldLinePaint!!.color = Color.parseColor("#FECB41")
        oldLinePaint!!.strokeWidth = 5f
        oldLinePaint!!.style = Paint.Style.STROKE
        pointPaint = Paint(Paint.ANTI_ALIAS_FLAG)   //小圆点的画笔
        pointPaint!!.color = Color.parseColor("#feaca4")
        pointPaint!!.style = Paint.Style.FILL

        textPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        textPaint!!.color = Color.parseColor("#FDE2E2")
        textPaint!!.textSize = labelTextSize.toFloat()
        val skinny = Typeface.create(Typeface.MONOSPACE, Typeface.BOLD)
        textPaint!!.setTypeface(skinny)
        textPaint!!.isFakeBoldText=true
        textPaint!!.strokeWidth=2f
        gridPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        gridPaint!!.color = Color.parseColor("#E23F40")
        gridPaint!!.style = Paint.Style.STROKE
        gridPaint!!.alpha=50
        gridPaint!!.strokeWidth=1f
    }

    private fun drawGrid(canvas: Canvas) {
        val mPath = Path()
        mPath.moveTo(startX.toFloat(), startY.toFloat())                           //设置Path的起点
        // Seven columns for seven labels; the last point sits at paddingLeft + 6 * columnWidth,
        // leaving one column before the right edge.
        columnWidth = (viewWidth - paddingLeft) / 7
        // The height left after the gaps and three text heights is split into four steps between
        // five lines, e.g. a 600 px view with topGap 70 and text height 30 gives (600 - 80 - 70 -
        // 90) / 4 = 90.
        yStep = (viewHeight - bottomGap - topGap - textHeight(textPaint!!, "10h") * 3) / 4
        for (k in xLabels.indices) {         //X轴文本绘制
            val text = xLabels[k]
            // Each label is shifted left by half the width of "周一" so it centres on its column.
            val x = paddingLeft + columnWidth * k - textWidth(textPaint!!, "周一") / 2
            val y = startY + dpToPx(10)
            canvas.drawText(text, x.toFloat(), y.toFloat(), textPaint!!)
        }
        val path = Path()
        for (k in 0 until yLabelCount) {
            // Line k lies yStep * k above the baseline viewHeight - bottomGap - baseOffset;
            // starting 5 dp right of startX keeps it clear of the side labels.
            path.moveTo(startX.toFloat() + dpToPx(5), (viewHeight - bottomGap - baseOffset - yStep * k).toFloat())
            path.lineTo((viewWidth - rightGap).toFloat(), (viewHeight - bottomGap - baseOffset - yStep * k).toFloat())
        }
        canvas.drawPath(path, gridPaint!!)
    }

    private fun drawYLabels(canvas: Canvas) {
        for (k in yLabels.indices) {     //文本绘制
            val label = yLabels[k]
            // drawText positions by baseline, so adding half a text height centres each label on
            // its grid line, 25 dp left of startX.
            canvas.drawText(label, (startX - dpToPx(25)).toFloat(), (viewHeight - bottomGap - baseOffset - yStep * k + textHeight(textPaint!!, "10h") / 2).toFloat(), textPaint!!)
        }
    }

    override fun onDraw(canvas: Canvas) {
        drawGrid(canvas)
        drawOldLine(canvas)
        drawNewLine(canvas)
        drawYLabels(canvas)
    }

    //设置view的参数等信息
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // Sizes stay zero until the first layout with changed bounds.
        if (changed) {
            viewWidth = width
            viewHeight = height
            startY = viewHeight - bottomGap
            paddingLeft = leftGap
            startX = leftGap - baseOffset
        }
        super.onLayout(changed, left, top, right, bottom)
    }

    fun setNewValues(values: List<Float>) {
        this.newValues.clear()
        //转换单位成小时
        values.forEach {
            // Seconds to hours, e.g. 5400 becomes 1.5.
            newValues.add(it.toFloat() / 3600)
        }
        //取出最大值
        for (index in 0 until newValues.size) {
            // maxValue carries over from earlier calls to either setter and is never reset.
            if (newValues[index] > this.maxValue) {
                this.maxValue = newValues[index]
            }
        }
        //如果最大值都没有，就默认一个2
        if (this.maxValue == 0F) {
            // With no positive value seen so far the scale falls back to 2 hours, so maxValue is
            // never zero after a setter runs.
            this.maxValue = 2F
        }
        //四舍五入理解吧，这里设置最多保留两位数
        this.maxValue = (this.maxValue * 100).roundToInt() / 100f
        //如果长度>4位，就需要手动进行补位了，可能会出现类似24.60001
        while ((this.maxValue % 4 / 4).toString().length > 4) {
            // The loop adds 0.01 while (maxValue % 4) / 4 prints longer than four characters; e.g.
            // 3.0 gives "0.75" and 2.0 gives "0.5", both short enough to stop at once.
            this.maxValue = BigDecimal(this.maxValue.toString()).add(BigDecimal(0.01)).toFloat()
        }
        // The three-quarter label goes through BigDecimal, e.g. maxValue 3.0 gives "0h", "0.75h",
        // "1.5h", "2.25h", "3.0h".
        yLabels = arrayOf("0h", "${this.maxValue / 4}h", "${this.maxValue / 2}h", "${BigDecimal(this.maxValue.toString()).divide(BigDecimal("4")).multiply(BigDecimal("3"))}h", "${this.maxValue}h")
    }

    fun setOldValues(values: List<Float>) {
        this.oldValues.clear()
        //转换单位成小时
        values.forEach {
            oldValues.add(it.toFloat() / 3600)
        }
        //取出最大值
        for (index in 0 until oldValues.size) {
            if (oldValues[index] > this.maxValue) {
                this.maxValue = oldValues[index]
            }
        }
        //如果最大值都没有，就默认一个2
        if (this.maxValue == 0F) {
            this.maxValue = 2F
        }
        //四舍五入理解吧，这里设置最多保留两位数
        this.maxValue = (this.maxValue * 100).roundToInt() / 100f
        //如果长度>4位，就需要手动进行补位了，可能会出现类似24.60001
        while ((this.maxValue % 4 / 4).toString().length > 4) {
            // Same loop as in setNewValues, acting on the shared maxValue.
            this.maxValue = BigDecimal(this.maxValue.toString()).add(BigDecimal(0.01)).toFloat()
        }
        yLabels = arrayOf("0h", "${this.maxValue / 4}h", "${this.maxValue / 2}h", "${BigDecimal(this.maxValue.toString()).divide(BigDecimal("4")).multiply(BigDecimal("3"))}h", "${this.maxValue}h")
    }

    //得到所给字符串的宽度
    private fun textWidth(textPaint: Paint, text: String): Int {
        return textPaint.measureText(text).toInt()
    }

    //将dp值转换为px值
    private fun dpToPx(dp: Int): Int {
        val density = context.resources.displayMetrics.density
        // Adding 0.5 before truncating rounds to the nearest pixel, e.g. 60 dp at density 2.75
        // gives 165.
        return (dp * density + 0.5).toInt()
    }

    //将sp值转换为px值
    private fun spToPx(sp: Int): Int {
        val density = context.resources.displayMetrics.scaledDensity
        // scaledDensity includes the user's font scale, so label size follows the system text size
        // setting.
        return (sp * density + 0.5f).toInt()
    }

    private fun drawOldLine(canvas: Canvas) {
        // rate is pixels per hour, one grid step per quarter of maxValue, e.g. yStep 90 and
        // maxValue 8 give 45, so a 4-hour point sits 180 px above the baseline.
        val rate = yStep / (this.maxValue / 4)    //图的高度和预设值的比率，也刚好和刻度线的距离相对应
        //制作曲线的节点
        val path = Path()                                                      //绘制线路
        if (oldValues.isNotEmpty()) {
            // The path starts on the first point, so the loop's first lineTo adds no visible
            // segment; an empty list draws nothing.
            path.moveTo(paddingLeft.toFloat(), viewHeight - bottomGap - baseOffset - oldValues[0] * rate + progress * rate)         //将曲线移到第一个点的位置
        }
        for (i in 0 until oldValues.size) {         //把折线的节点绘制出来
            path.lineTo((paddingLeft + columnWidth * i).toFloat(), viewHeight - bottomGap - baseOffset - oldValues[i] * rate + progress * rate)         //connect each point
        }
        canvas.drawPath(path, oldLinePaint!!)
        // Each point gets a stroked ring in the line colour and a filled inner dot from
        // pointPaint.
        for (i in oldValues.indices) {//绘制拐点和内圆
            //画外圆
            canvas.drawCircle((paddingLeft + columnWidth * i).toFloat(), viewHeight - bottomGap - baseOffset - oldValues[i] * rate + progress * rate, outerRadius.toFloat(), oldLinePaint!!)
            //画粉色内圆
            canvas.drawCircle((paddingLeft + columnWidth * i).toFloat(), viewHeight - bottomGap - baseOffset - oldValues[i] * rate + progress * rate, innerRadius.toFloat(), pointPaint!!)
        }
    }

    private fun drawNewLine(canvas: Canvas) {
        val rate = yStep / (this.maxValue / 4)  //图的高度和预设值的比率，也刚好和刻度线的距离相对应
        //制作曲线的节点
        val path = Path()                                                      //绘制线路
        if (newValues.isNotEmpty()) {
            // Same layout as drawOldLine; drawn after it, so this series sits on top where they
            // overlap.
            path.moveTo(paddingLeft.toFloat(), viewHeight - bottomGap - baseOffset - newValues[0] * rate)         //将曲线移到第一个点的位置
        }
        for (i in 0 until newValues.size) {         //把折线的节点绘制出来
            path.lineTo((paddingLeft + columnWidth * i).toFloat(), viewHeight - bottomGap - baseOffset - newValues[i] * rate)
        }
        canvas.drawPath(path, newLinePaint!!)
        for (i in newValues.indices) {//绘制拐点和内圆
            //画外圆
            canvas.drawCircle((paddingLeft + columnWidth * i).toFloat(), viewHeight - bottomGap - baseOffset - newValues[i] * rate + progress * rate, outerRadius.toFloat(), newLinePaint!!)
            //画粉色内圆
            canvas.drawCircle((paddingLeft + columnWidth * i).toFloat(), viewHeight - bottomGap - baseOffset - newValues[i] * rate + progress * rate, innerRadius.toFloat(), pointPaint!!)
        }
    }

    /**
     * 文本的高度
     * @param textPaint 画笔
     * @param text 文本
     * @return 文本的高度
     */
    private fun textHeight(textPaint: Paint, text: String): Int {
        val rect = Rect()
        textPaint.getTextBounds(text, 0, text.length, rect)
        return rect.height()
    }
}

/*
 * Runs a lucky-draw board of eight cells whose highlight steps around a ring, and a background
 * that alternates every 250 ms while the view is attached. Each loop is a worker thread that
 * sleeps and then posts UI work to the main thread. The flags running and spinning end those
 * loops. startSpin begins stepping and speeds up after the first lap. stopAt switches to slowing
 * down, and the spin ends once the delay is back at its maximum and the highlight lands on the
 * chosen cell.
 */
package com.welvozo.dnwx.view.luckyturntable

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.welvozo.dnwx.R

class LuckyMonkeyPanelView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    private var focusIndex = 0
    private var tickCount = 0  // 全局滚动计时器
    private var stopIndex = 0
    private var running = false
    private var spinning = false
    private var decelerating = false
    private var backgroundToggle = false
    private var listener: GameListener? = null

    private val panelItems = arrayOfNulls<PanelItem>(8)
    private val maxDelay = 300L
    private val minDelay = 80L

    private var currentDelay = maxDelay

    init {
        inflate(context, R.layout.view_lucky_mokey_panel, this)
        // Index order is the order the highlight travels: item1, item2, item3, item6, item9,
        // item8, item7, item4.
        panelItems[0] = findViewById<LuckyMonkeyPanelItemView>(R.id.item1)
        panelItems[1] = findViewById<LuckyMonkeyPanelItemView>(R.id.item2)
        panelItems[2] = findViewById<LuckyMonkeyPanelItemView>(R.id.item3)
        panelItems[3] = findViewById<LuckyMonkeyPanelItemView>(R.id.item6)
        panelItems[4] = findViewById<LuckyMonkeyPanelItemView>(R.id.item9)
        panelItems[5] = findViewById<LuckyMonkeyPanelItemView>(R.id.item8)
        panelItems[6] = findViewById<LuckyMonkeyPanelItemView>(R.id.item7)
        panelItems[7] = findViewById<LuckyMonkeyPanelItemView>(R.id.item4)
    }

    // 封装的延迟计算函数
    private fun getInterruptTime(): Long {
        tickCount++
        if (decelerating) {
            // Slowing from 80 gives 180, then 280, then 300 after clamping, so three steps bring
            // the delay back to maxDelay.
            currentDelay += 100
            if (currentDelay > maxDelay) {
                currentDelay = maxDelay
            }
        } else {
            // No speed-up until tickCount reaches 8. From 300 the delays are 300 for seven ticks,
            // then 200, 100, and 80 after clamping. tickCount is reset only in reset(), so a later
            // spin without reset speeds up from its first tick.
            if (tickCount / panelItems.size > 0) {
                currentDelay -= 100
            }
            if (currentDelay < minDelay) {
                currentDelay = minDelay
            }
        }

        return currentDelay
    }

    interface GameListener {
        fun onSpinFinished()
    }

    val mListener get() = this.listener

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The background loop lives only while the view is attached. Detaching clears running.
        startBackgroundLoop()
    }
    override fun onDetachedFromWindow() {
        stopLoops()
        super.onDetachedFromWindow()
    }
    fun setGameListener(listener: GameListener) {
        this.listener = listener
    }

    fun setMListener(listener: GameListener?) {
        this.listener = listener
    }

    private fun startBackgroundLoop() {
        running = true
        Thread(object : Runnable {
            override fun run() {
                // Once running is false, the loop ends after its current sleep and one more posted
                // toggle.
                while (running) {
                    try {
                        Thread.sleep(250)  // 固定背景切换间隔为 250ms
                    } catch (e: InterruptedException) {
                        e.printStackTrace()
                    }
                    // Views are changed only on the main thread through post, which also keeps
                    // backgroundToggle confined to that thread.
                    post(object : Runnable {
                        override fun run() {
                            findViewById<ConstraintLayout>(R.id.bg_ly)?.apply {
                                setBackgroundResource(if (backgroundToggle) R.drawable.ic_turntable_bg1 else R.drawable.ic_turntable_bg2)
                                backgroundToggle = !backgroundToggle
                            }
                        }
                    })
                }
            }
        }).start()
    }

    private fun stopLoops() {
        running = false
        // Clearing spinning here also ends any spin thread while the view is detached.
        spinning = false
        decelerating = false
    }

    fun reset() {
        spinning = false
        decelerating = false
        running = true
        focusIndex = 0
        tickCount = 0  // 重置计时器
        stopIndex = 0
        currentDelay = maxDelay

        // Clears every highlight, because focusIndex restarts at 0 and the old focus would
        // otherwise stay lit.
        panelItems.forEach { it?.setFocus(false) }
    }

    fun startSpin() {
        spinning = true
        decelerating = false
        // Each spin starts slow, at 300 ms per step.
        currentDelay = maxDelay  // 每次开始转动时重置速度
        Thread(object : Runnable {
            override fun run() {
                while (spinning) {
                    try {
                        Thread.sleep(getInterruptTime())  // 每次调用前更新 delay
                    } catch (e: InterruptedException) {
                        e.printStackTrace()
                    }
                    post(object : Runnable {
                        override fun run() {
                            // The spin may end between post and run, so this check keeps a queued
                            // step from moving the highlight after the finish.
                            if (spinning) {
                                val lastFocus = focusIndex
                                // Wraps 7 back to 0 to keep the ring closed.
                                focusIndex++
                                if (focusIndex >= panelItems.size) {
                                    focusIndex = 0
                                }
                                panelItems[lastFocus]?.setFocus(false)
                                panelItems[focusIndex]?.setFocus(true)

                                // The spin stops only at full slowness. Until then, the highlight
                                // passes the target cell. An index outside 0 to 7 never matches,
                                // so the spin keeps going.
                                if (decelerating && currentDelay == maxDelay) {
                                    if (stopIndex == focusIndex) {
                                        spinning = false
                                        mListener?.onSpinFinished()
                                    }
                                }
                            }
                        }
                    })
                }
            }
        }).start()
    }

    fun isSpinning(): Boolean = spinning

    /**
     * Does not stop at once. It only starts slowing, and the spin thread ends on the next step
     * that lands on index at maxDelay.
     */
    fun stopAt(index: Int) {
        stopIndex = index
        decelerating = true
    }

}

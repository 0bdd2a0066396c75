package com.welvozo.dnwx.view

import android.content.Context
import android.util.AttributeSet

/**
 * Dial of an exam report: shows the score out of 100.
 */
class ExamClockView(context: Context, attrs: AttributeSet?) : ClockView(context, attrs) {
    override val unit = "分"
}

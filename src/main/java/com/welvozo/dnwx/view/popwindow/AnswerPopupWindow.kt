/*
 * Shows a full-screen popup with one question and the reply to it, taken from a MyAnswerListBean,
 * and dims the host activity while it is open. The constructor inflates pop_answer and fills its
 * views from the bean, then builds and styles the PopupWindow. Callers get an instance from create
 * and call show. The cancel button or an outside touch closes it, and the dismiss listener then
 * restores the activity window.
 */
package com.welvozo.dnwx.view.popwindow

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.PopupWindow
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.MyAnswerListBean
import com.app.utils.ImageLoader
import kotlinx.android.synthetic.main.pop_answer.view.*

class AnswerPopupWindow(val context: Activity, val bean: MyAnswerListBean) {

    private var showing = false

    // The dismiss listener is set after showing, so the dim is undone however the popup later
    // closes, whether from the cancel button or an outside touch.
    fun show(parent: View, gravity: Int, x: Int, y: Int) {
        popupWindow.showAtLocation(parent, gravity, x, y)
        showing = true
        popupWindow.setOnDismissListener {
            val attributes = context.window.attributes
            attributes.alpha = 1.0f
            context.window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            context.window.attributes = attributes
        }
        // Dim the activity while the popup is shown
        val attributes = context.window.attributes
        attributes.alpha = 0.7f
        context.window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        context.window.attributes = attributes
    }

    private fun dismiss() {
        popupWindow.dismiss()
        showing = false
    }

    @SuppressLint("SetTextI18n")
    private fun initView() {
        // run makes contentView the receiver, so the synthetic view ids resolve against the
        // inflated popup layout and not the activity.
        contentView.run {
            ImageLoader.loadHeadImage(context, bean.head_photo, user_img)
            user_name.text = bean.nickname
            tv_time.text = bean.question_time
            tv_content.text = bean.question_content
            ImageLoader.loadHeadImage(context, bean.feedback_photo, my_img)
            tv_my_time.text = bean.feedback_time
            tv_my_answer.text = bean.feedback_content

            btn_cancel.setOnClickListener {
                dismiss()
            }
        }
    }

    private fun initPopupStyle() {
        popupWindow.run {
            setBackgroundDrawable(ColorDrawable(0x00000000))
            isOutsideTouchable = true
            isTouchable = true
            animationStyle = R.style.pop_translate
        }
    }

    // Must stay above the first init block, because property initializers and init blocks run top
    // to bottom and initView would otherwise see an unset contentView.
    private val contentView = LayoutInflater.from(context).inflate(R.layout.pop_answer, null, false)

    init {
        initView()
    }

    // The fourth argument true makes the popup focusable, so it takes focus and the back key;
    // MATCH_PARENT in both directions covers the whole window.
    private val popupWindow: PopupWindow = PopupWindow(contentView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true)

    // Must stay below popupWindow's initializer for the same top-to-bottom ordering reason, since
    // initPopupStyle reads popupWindow.
    init {
        initPopupStyle()
    }

    companion object {
        fun create(context: Activity, bean: MyAnswerListBean): AnswerPopupWindow {
            return AnswerPopupWindow(context, bean)
        }
    }
}

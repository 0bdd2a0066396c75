/*
 * A full-screen answer-sheet overlay for a practice session, with a progress counter, a question
 * list and a legend. initView builds the adapter, computes the counter, sets visibility by type
 * and wires clicks. show dims the activity window, and dismissing the popup undims it through the
 * dismiss listener. A list click or confirm reports to onItemSelectedListener and then closes the
 * popup. refresh swaps in new data and reruns initView on the same views.
 */
package com.welvozo.dnwx.view.popwindow

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.PopupWindow
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.AnswerSheetBean
import com.welvozo.dnwx.ui.practice.adapter.PracticeAnswerAdapter
import kotlinx.android.synthetic.main.pop_practice_answer_sheet.view.*

class PracticeAnswerPopupWindow(
        val context: Activity,
        var answerSheets: List<AnswerSheetBean>,
        private var currentNum: Int,
        var type: Int
) {
    private val contentView = LayoutInflater.from(context).inflate(R.layout.pop_practice_answer_sheet, null, false)

    // Covers the whole screen and is not focusable; tapping the background pop_ly closes it.
    private val popupWindow = PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false)
    private var isShowing = false

    var onItemSelectedListener: ((type: Int, listItemType: Int) -> Unit)? = null

    init {
        initView()
        setupPopupWindow()
    }

    private fun initView() {
        val mAdapter by lazy { PracticeAnswerAdapter(context, answerSheets, currentNum) }
        contentView.btn_close.setOnClickListener { dismissPopup() }
        contentView.pop_ly.setOnClickListener { dismissPopup() }

        // Counts all questions across every sheet, e.g. sheets with 3 and 4 topics give 7.
        var total = 0
        answerSheets.forEach {
            total += it.topic_list.size
        }

        // Builds text such as "2/7", with only the current number coloured. The span ends at the
        // length of currentNum's digits, so for 12 it covers indices 0 to 2.
        val string = SpannableString("$currentNum/$total")
        string.setSpan(ForegroundColorSpan(ContextCompat.getColor(contentView.context, R.color.color_blue)), 0, currentNum.toString().length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        contentView.tv_num.text = string


        with(contentView.content_rl) {
            layoutManager = LinearLayoutManager(contentView.context)
            adapter = mAdapter
        }

        // Forwards the two values from the adapter to onItemSelectedListener in the order
        // received, then closes the popup.
        mAdapter.setClickListener {listItemType, type ->
            onItemSelectedListener?.invoke(listItemType, type)
            dismissPopup()
        }
        // Legend and confirm button visibility depend on the practice type
        when (type) {
            1 -> {
                contentView.view_correct.visibility = View.VISIBLE
                contentView.tv_correct.visibility = View.VISIBLE
                contentView.view_error.visibility = View.VISIBLE
                contentView.tv_error.visibility = View.VISIBLE
                contentView.btn_define.visibility = View.VISIBLE
            }
            2 -> {
                contentView.view_correct.visibility = View.GONE
                contentView.tv_correct.visibility = View.GONE
                contentView.view_error.visibility = View.GONE
                contentView.tv_error.visibility = View.GONE
                contentView.btn_define.visibility = View.VISIBLE
            }
            3 -> {
                contentView.view_correct.visibility = View.VISIBLE
                contentView.tv_correct.visibility = View.VISIBLE
                contentView.view_error.visibility = View.VISIBLE
                contentView.tv_error.visibility = View.VISIBLE
                contentView.btn_define.visibility = View.GONE
            }
            // Hides the legend, the confirm button and the counter; INVISIBLE keeps the counter's
            // space in the layout.
            4, 5 -> {
                contentView.view_correct.visibility = View.GONE
                contentView.tv_correct.visibility = View.GONE
                contentView.view_error.visibility = View.GONE
                contentView.tv_error.visibility = View.GONE
                contentView.view_done.visibility = View.GONE
                contentView.tv_done.visibility = View.GONE
                contentView.view_not_done.visibility = View.GONE
                contentView.tv_not_done.visibility = View.GONE
                contentView.tv_num.visibility = View.INVISIBLE
                contentView.btn_define.visibility = View.GONE
            }
        }

        contentView.btn_define.setOnClickListener {
            // Confirm always reports the fixed pair 1 and -1 rather than a list item.
            onItemSelectedListener?.invoke(1, -1)
            dismissPopup()
        }
    }

    private fun setupPopupWindow() {
        popupWindow.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            isOutsideTouchable = true
            isTouchable = true
            animationStyle = R.style.pop_translate
        }
    }

    fun dismissPopup() {
        // Triggers the dismiss listener set in show, which restores the window's alpha and dim
        // flag.
        popupWindow.dismiss()
        isShowing = false
    }

    fun show(parent: View, gravity: Int, x: Int, y: Int) {
        popupWindow.showAtLocation(parent, gravity, x, y)
        isShowing = true
        // Restore the activity window once the popup goes away
        popupWindow.setOnDismissListener {
            val lp = context.window.attributes
            lp.alpha = 1f
            context.window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            context.window.attributes = lp
        }

        // Dim the activity window while the popup is shown
        val lp = context.window.attributes
        lp.alpha = 0.7f
        context.window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        context.window.attributes = lp
    }

    // type is not changed, so the when block reapplies the same visibility. A new adapter is
    // created and all listeners are set again.
    fun refresh(bean: List<AnswerSheetBean> , currentNum: Int) {
        this.answerSheets = bean
        this.currentNum = currentNum
        initView()
    }

    companion object {
        fun create(context: Activity, data: List<AnswerSheetBean>, currentNum: Int, type: Int): PracticeAnswerPopupWindow {
            return PracticeAnswerPopupWindow(context, data, currentNum, type)
        }
    }
}
